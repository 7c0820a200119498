/*
 * Dialog button handler that calls the callback's onAccept and then onFinish, in that order,
 * whichever button was pressed.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import lorrevel.core.DialogCallback;

class ConfirmAndFinishClickListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    ConfirmAndFinishClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onAccept();
        callback.onFinish();
    }
}
