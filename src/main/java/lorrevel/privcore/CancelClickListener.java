/*
 * Dialog button handler that forwards any click to the callback's onCancel, with no null check on
 * the callback.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import lorrevel.core.DialogCallback;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    CancelClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
