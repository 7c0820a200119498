/*
 * A click on the video surface shows the controller with its default timeout, which restarts the
 * hide timer if the controller is already showing.
 */
package lorrevel.privcore.player;

import android.view.View;

class VideoSurfaceClickListener implements View.OnClickListener {
    final VideoPlayer player;
    VideoSurfaceClickListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        player.controller.showDefault();
    }
}
