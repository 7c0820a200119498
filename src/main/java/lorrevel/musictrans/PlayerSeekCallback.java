package lorrevel.musictrans;

import lorrevel.musictrans.audio.PositionListener;

class PlayerSeekCallback implements PositionListener {

	final PlayerActivity activity;
	
	PlayerSeekCallback(PlayerActivity paramPlayerActivity)
	{
		activity = paramPlayerActivity;
	}
	
	@Override
	public void onPosition(long paramLong)
	{
		// The position is narrowed from long to int before reaching the activity.
		this.activity.updateTime((int)paramLong);
	}
}
