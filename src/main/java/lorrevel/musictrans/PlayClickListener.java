package lorrevel.musictrans;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayClickListener(PlayerActivity paramPlayerActivity)
	{
		activity = paramPlayerActivity;
	}
	
	/**
	 * Play is handled entirely by the activity's time controller.
	 */
	public void onClick(View paramView)
	{
		activity.timeController.play();
	}
}
