/*
 * Shows the activity's shared adView and brings it to the front when built with true, otherwise
 * hides it; in Android View terms, 0 is VISIBLE and 8 is GONE.
 */
package unnamed;

import com.zaldatec.ActionGameActvity;

public final class ViewVisibilityTask implements Runnable {
	private final boolean visible;

	public ViewVisibilityTask(boolean isVisible) {
		this.visible = isVisible;
	}

	@Override
	public final void run() {
		if (this.visible) {
			ActionGameActvity.adView.setVisibility(0);
			ActionGameActvity.adView.bringToFront();
		} else {
			ActionGameActvity.adView.setVisibility(8);
		}

	}
}
