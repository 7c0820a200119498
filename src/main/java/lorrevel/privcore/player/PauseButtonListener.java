/*
 * Click handler for the controller's play/pause button. It delegates to VideoControllerView, which
 * starts or pauses the player according to its current state and swaps the button icon.
 */
package lorrevel.privcore.player;

import android.view.View;

class PauseButtonListener implements View.OnClickListener {

    final VideoControllerView controller;

    PauseButtonListener(VideoControllerView controller) {
        this.controller = controller;
    }

    /**
     * Toggles playback, then restarts the hide timer.
     */
    @Override
    public void onClick(View v) {
        controller.doPauseResume();
        controller.show(VideoControllerView.TIMEOUT_MS);
    }
}
