/*
 * Routes the pause, rewind and stop buttons to the player and refreshes the player view after
 * every click, even from an id not handled.
 */
package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.R;

class TransportClickListener implements View.OnClickListener {
	
	final TransportController controller;

	TransportClickListener(TransportController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.playbackPause: controller.player.togglePause();
			break;
		
		// Rewind moves to sample 0.
		case R.id.playbackRewind: controller.player.seekToSample(0, false);
			break;
			
		case R.id.playbackStop: controller.player.stop();
	    	break;
		}
		controller.player.updateView();
	}
}
