/*
 * Passes playback position updates to the activity's time display, narrowing the long position to
 * int.
 */
package lorrevel.musictrans;

import lorrevel.musictrans.audio.PositionListener;

class PlayerSeekCallback implements PositionListener {

	final PlayerActivity activity;
	
	PlayerSeekCallback(PlayerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPosition(long position)
	{
		this.activity.updateTime((int)position);
	}
}
