/*
 * Dialog button handler that calls the callback's onAccept when a callback was given, and does
 * nothing when it is null.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import lorrevel.core.DialogCallback;

class SafeConfirmClickListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    SafeConfirmClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onAccept();
        }
    }
}
