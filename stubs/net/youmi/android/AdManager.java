/*
 * Stand-in for the ad service's SDK: only the members this project calls. No ad is fetched and
 * nothing goes to any network.
 */
package net.youmi.android;

public final class AdManager {
	private AdManager() {
	}

	/** The real SDK registers the app with the ad service here; the stand-in does nothing. */
	public static void init(String appId, String appSecret, int refreshSeconds, boolean testMode, String version) {
	}
}
