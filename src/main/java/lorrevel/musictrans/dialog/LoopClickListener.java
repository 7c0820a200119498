/*
 * Maps the four loop buttons to LoopController: clear, set start A at the playhead, set end B at
 * the playhead, and toggle looping. Other ids do nothing.
 */
package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.R;

class LoopClickListener implements View.OnClickListener {

	final LoopController controller;

	LoopClickListener(LoopController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.loopClear:
			controller.clearLoop();
			break;

		case R.id.loopSetA:
			controller.beginLoop();
			break;
			
		case R.id.loopSetB:
			controller.setLoopEndAtPlayhead();
			break;
			
		case R.id.loopPlayhead:
			controller.toggleLooping();
			break;
		}

	}

}
