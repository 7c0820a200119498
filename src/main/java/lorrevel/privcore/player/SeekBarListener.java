/*
 * Ties the controller's seek bar to playback. Touching the bar pins the controls open and pauses
 * progress refreshes, each user move seeks at once, and releasing the bar restores the normal
 * timeout and the refresh loop.
 */
package lorrevel.privcore.player;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoControllerView controller;

    SeekBarListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // 3600000 ms is one hour, so the controls stay up for the whole drag instead of fading
        // after the usual 4000 ms.
        controller.show(3600000);
        controller.dragging = true;
        // stop progress refresh while dragging
        controller.handler.removeMessages(VideoControllerView.MSG_SHOW_PROGRESS);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser skips the setProgress calls made by updateProgress, which would otherwise seek.
        // Progress 250 of 360000 ms seeks to 90000.
        if (controller.playerControl != null && fromUser) {
            // Multiplying as long keeps duration times progress from overflowing int on long
            // videos; for example, 7200000 ms times 1000 exceeds the int range.
            long newPos = ((long) controller.playerControl.getDuration() * progress) / VideoControllerView.PROGRESS_MAX;
            controller.playerControl.seekTo( (int) newPos);
            if (controller.positionText != null) controller.positionText.setText(controller.formatTime((int)newPos));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // dragging must be cleared before updateProgress, which does nothing while it is set.
        controller.dragging = false;
        controller.updateProgress();
        controller.updatePlayPauseButton();
        controller.show(VideoControllerView.TIMEOUT_MS);
        // resume progress refresh
        controller.handler.sendEmptyMessage(VideoControllerView.MSG_SHOW_PROGRESS);
    }
}
