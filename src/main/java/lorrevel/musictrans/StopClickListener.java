/*
 * Passes a tap on the stop button to the activity's time controller.
 */
package lorrevel.musictrans;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	StopClickListener(PlayerActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		activity.timeController.stop();
	}
}
