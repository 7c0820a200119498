/*
 * Opens one of three player panels, chosen by the id of the tapped view.
 */
package lorrevel.musictrans;

import android.view.View;

class PlayerButtonClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	PlayerButtonClickListener(PlayerActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
	  // pitch shows the voice filter, transport shows the panning controller and gain shows the
	  // equalizer; any other id is ignored.
	  switch (view.getId()) {
	  case R.id.pitch: 
	    this.activity.voiceFilterController.show(this.activity); 
	    break;
	  case R.id.transport:       
	  	this.activity.panningController.show(this.activity);
	    break;
	  case R.id.gain: 
	    this.activity.equalizerController.show(this.activity); 
	    break;
	  }
	}
}
