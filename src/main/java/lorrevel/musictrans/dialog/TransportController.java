/*
 * Wires the rewind, stop and pause buttons to one shared click listener, which calls the player
 * stored here; attach must run before any click.
 */
package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;

public class TransportController {
	
	PlayerControls player;

	public void onPlaybackChanged() {
		
	}

	public void attach(PlayerControls player, View main) {
		this.player = player;
		
		TransportClickListener c = new TransportClickListener(this);
		int[] buttons = new int[] { R.id.playbackRewind, R.id.playbackStop, R.id.playbackPause };
		for (int id : buttons)
			main.findViewById(id).setOnClickListener(c);
	}
}
