/*
 * Cancels the loading dialog on a button click, but only while the dialog marks itself cancelable.
 */
package lorrevel.privcore;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
	final LoadingDialog dialog;

	CancelButtonListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (dialog.cancelable) {
			dialog.cancel();
		}
	}

}
