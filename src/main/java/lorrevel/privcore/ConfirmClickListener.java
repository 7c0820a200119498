/*
 * Dialog button handler that forwards any click to the callback's onAccept; the callback must be
 * non-null.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import lorrevel.core.DialogCallback;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    ConfirmClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onAccept();
    }
}
