/*
 * Runs the controller's timed messages on the handler's thread. A fade-out message hides the
 * controls, and a progress message refreshes the bar and reschedules itself while the controls
 * show, no drag is under way and playback runs.
 */
package lorrevel.privcore.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class ControllerMessageHandler extends Handler {

    private final WeakReference controllerRef;

    ControllerMessageHandler(VideoControllerView view) {
        controllerRef = new WeakReference(view);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoControllerView controller = (VideoControllerView) controllerRef.get();
        // The view is held weakly so that queued messages do not keep it alive; a cleared
        // reference or a missing player control drops the message.
        if (controller==null || controller.playerControl==null) return;

        int pos;
        switch (msg.what) {
            case VideoControllerView.MSG_FADE_OUT:
                controller.hide();
                break;
            case VideoControllerView.MSG_SHOW_PROGRESS:
                pos = controller.updateProgress();
                if (!controller.dragging && controller.showing && controller.playerControl.isPlaying()) {
                    msg = obtainMessage(VideoControllerView.MSG_SHOW_PROGRESS);
                    // The delay lands on the next whole second of playback: at position 12300 ms
                    // the next refresh comes 700 ms later.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            default:
                Log.d("VideoControllerView", "Unknown command " + msg.what);
        }
    }
}
