/*
 * Steps playback back REWIND_MS (5000 ms) from the current position, refreshes the progress
 * display and restarts the hide timer. From 3000 ms the computed target is -2000, which is passed
 * to seekTo as it is.
 */
package lorrevel.privcore.player;

import android.view.View;

class RewindClickListener implements View.OnClickListener {

    final VideoControllerView controller;

    RewindClickListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.playerControl != null) {
            int pos = controller.playerControl.getCurrentPosition() - VideoControllerView.REWIND_MS;
            controller.playerControl.seekTo(pos);
            controller.updateProgress();
            controller.show(VideoControllerView.TIMEOUT_MS);
        }
    }
}
