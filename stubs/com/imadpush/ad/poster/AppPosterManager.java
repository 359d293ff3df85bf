/*
 * Stand-in for the ad service's poster SDK: only the constructor this project calls. No poster is
 * fetched or shown, and nothing goes to any network.
 */
package com.imadpush.ad.poster;

import android.app.Activity;

public final class AppPosterManager {
	public AppPosterManager(Activity activity, boolean showOnStart) {
	}
}
