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
		case R.id.playbackPause: controller.player.pause();
			break;
		
		// Rewind passes position 0 with looping off.
		case R.id.playbackRewind: controller.player.setLooping(0, false);
			break;
			
		case R.id.playbackStop: controller.player.stop();
	    	break;
		}
		// Runs after every click, including ids not handled above.
		controller.player.updateView();
	}
}
