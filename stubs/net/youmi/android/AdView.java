/*
 * Stand-in for the ad service's SDK: only the members this project calls. No ad is fetched and
 * nothing goes to any network.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

/**
 * A plain banner-sized view in the given background colour, so that where the banner would be,
 * and its showing and hiding, can be seen.
 */
public class AdView extends View {
	private static final int BANNER_HEIGHT = 48;

	public AdView(Context context, int backgroundColor, int textColor, int alpha) {
		super(context);
		setBackgroundColor(backgroundColor);
		setMinimumHeight(BANNER_HEIGHT);
	}
}
