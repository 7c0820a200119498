package lorrevel.privcore.player;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class VideoKeyListener implements View.OnKeyListener {

    final VideoPlayer player;

    VideoKeyListener(VideoPlayer player) {
        this.player = player;
    }

    /**
     * Back stops a playing video, so the up event after its down event finds nothing to stop;
     * every other key shows the controller. All keys are consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(VideoPlayer.TAG, "Processing key " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (player.isPlaying()) player.stop();
        } else {
            player.controller.showDefault();
        }
        return true;

    }
}
