/*
 * Passes a tap on the play button to the activity's time controller.
 */
package lorrevel.musictrans;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayClickListener(PlayerActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		activity.timeController.play();
	}
}
