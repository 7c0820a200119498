/*
 * Turns the outcome of the licence check into the purchase dialog: a missing licence, an expired
 * trial or any check error all show it, and FinishCallback receives the answer. A full licence, or
 * a trial with hours left, shows nothing.
 */
package lorrevel.musictrans;

import android.util.Log;

import lorrevel.musictrans.licensing.LicenseCallback;
import lorrevel.musictrans.licensing.LicenseResponse;
import lorrevel.privcore.Alerts;

class LicenseCheckCallback implements LicenseCallback {
	private static final String TAG = LicenseCheckCallback.class.getSimpleName();
	final ProjectsActivity activity;

	LicenseCheckCallback(ProjectsActivity paramProjectsActivity) {
		activity = paramProjectsActivity;
	}

	public void onResult(LicenseResponse response) {
		Log.d(TAG, "licence " + response);
		// No licence, or a trial with no hours left: buy or quit.
		if (response == null || (response.isTrial() && response.getHoursLeft() <= 0)) {
			// A trial with exactly 0 hours left also counts as expired.
			showPurchase();
		}
	}

	public void onError(String msg) {
		Log.e(TAG, "licence check failed: " + msg);
		showPurchase();
	}

	private void showPurchase() {
		Alerts.showConfirm(activity, activity.getString(R.string.projects_license_title), activity.getString(R.string.projects_license_message), new FinishCallback(activity));
	}
}
