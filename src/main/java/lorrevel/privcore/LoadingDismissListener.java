/*
 * Clears LoadingDialog.current on dismiss, but only if it still points at this dialog, so a newer
 * dialog is not forgotten.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {

	LoadingDismissListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	private final LoadingDialog dialog;
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (LoadingDialog.current == this.dialog) {
			LoadingDialog.current = null;
		}
	}
	
}
