package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.views.WaveView;

/**
 * Sends the clicked wave position to the player's seekToSample with true; rewind uses the same call
 * with 0 and false.
 */
class WaveClickListener implements View.OnClickListener {
 
	final WaveController owner;
	private final PlayerControls player;
	private final WaveView waveView;

	WaveClickListener(WaveController owner, PlayerControls player, WaveView waveView) {
		this.owner = owner;
		this.player = player;
		this.waveView = waveView;
	}

	@Override
	public void onClick(View v) {
		player.seekToSample(waveView.getClickPosition(), true);
	}
}
