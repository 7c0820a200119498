/*
 * Clears the controller's meter flag when the equalizer dialog closes, so the meter updater stops
 * rescheduling itself.
 */
package lorrevel.musictrans.dialog;

import android.content.DialogInterface;

class EqDismissListener implements 
DialogInterface.OnDismissListener {

	final EqualizerController owner;

	EqDismissListener(EqualizerController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.meterRunning = false;
	}
}
