package lorrevel.musictrans;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	StopClickListener(PlayerActivity paramPlayerActivity)
	{
		activity = paramPlayerActivity;
	}
	
	/**
	 * Stop is handled entirely by the activity's time controller.
	 */
	public void onClick(View paramView)
	{
		activity.timeController.stop();
	}
}
