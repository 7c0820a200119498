/*
 * Calls initProject on each global layout pass of the player's view tree while this listener is
 * registered.
 */
package lorrevel.musictrans;

import android.view.ViewTreeObserver;

class PlayerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PlayerActivity activity;
	PlayerLayoutListener(PlayerActivity activity)
	{
		this.activity = activity;
	}
	
	public void onGlobalLayout()
	{
		this.activity.initProject();
	}
}
