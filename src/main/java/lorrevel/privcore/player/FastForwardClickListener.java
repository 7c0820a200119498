/*
 * Jumps playback FAST_FORWARD_MS (15000 ms) ahead of the current position, refreshes the progress
 * display and restarts the controller's hide timer. Nothing happens until a player control is set;
 * from 100000 ms the seek goes to 115000 ms.
 */
package lorrevel.privcore.player;

import android.view.View;

class FastForwardClickListener implements View.OnClickListener {

    final VideoControllerView controller;

    FastForwardClickListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.playerControl != null) {
            int pos = controller.playerControl.getCurrentPosition() + VideoControllerView.FAST_FORWARD_MS;
            controller.playerControl.seekTo(pos);
            controller.updateProgress();
            controller.show(VideoControllerView.TIMEOUT_MS);
        }
    }

}
