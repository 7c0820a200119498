/*
 * Connects the VideoPlayer's media player to the video surface: once the surface exists the player
 * draws into it, and when the surface is destroyed the player is reset, which drops the loaded
 * media.
 */
package lorrevel.privcore.player;

import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {

    final VideoPlayer player;
    private final SurfaceHolder surfaceHolder;

    SurfaceHolderCallback(VideoPlayer player, SurfaceHolder surfaceHolder) {
        this.player = player;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the holder passed at construction rather than the callback argument.
        player.mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(VideoPlayer.TAG, "destroy surface");
        player.mediaPlayer.reset();
    }
}
