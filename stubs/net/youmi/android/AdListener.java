/*
 * Stand-in for the ad service's SDK: only the members this project calls. No ad is fetched and
 * nothing goes to any network.
 */
package net.youmi.android;

public interface AdListener {
	void onReceiveAd();

	void onConnectFailed();
}
