/*
 * Handles a dialog's answer: cancel closes the projects screen, and accept opens the purchase flow
 * through SettingsMenu.
 */
package lorrevel.musictrans;

import lorrevel.core.DialogCallback;

class FinishCallback extends DialogCallback {
	final ProjectsActivity activity;
	FinishCallback(ProjectsActivity paramProjectsActivity)
	{
		this.activity = paramProjectsActivity;
	}
	
	@Override
	public void onCancel() {
		this.activity.finish();
	}
	
	@Override
	public void onAccept() {
		SettingsMenu.openPurchase(this.activity);
	}
	
}
