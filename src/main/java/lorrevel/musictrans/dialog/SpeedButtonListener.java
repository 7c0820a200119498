/*
 * Opens the speed picker dialog in the player's context when the speed button is clicked, passing
 * the current percentage, slider progress plus 25.
 */
package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.PlayerControls;

class SpeedButtonListener implements View.OnClickListener {
	
	final SpeedController owner;
	private final PlayerControls player;

	SpeedButtonListener(SpeedController owner, PlayerControls player) {
		this.owner = owner;
		this.player = player;
	}

	@Override
	public void onClick(View v) {
		owner.show(player.getContext(), owner.speedBar.getProgress()+25);
	}
}
