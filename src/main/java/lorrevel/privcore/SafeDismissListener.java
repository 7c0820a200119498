/*
 * On dismiss, calls the callback's onAccept, not onCancel, when a callback is present; with a null
 * callback, dismissing does nothing.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import lorrevel.core.DialogCallback;

class SafeDismissListener implements DialogInterface.OnDismissListener {
    private final DialogCallback callback;

    SafeDismissListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onAccept();
        }
    }
}
