/*
 * Keeps the A-B loop consistent across the audio processor's sample range, the session's playback
 * limit and the wave view's loop markers. Loop points arrive either from the buttons via
 * LoopClickListener or from a selection on the wave view, which calls onStart and onEnd through
 * LoopListener. attach must run first, since every method reads the player and wave view it sets.
 */
package lorrevel.musictrans.dialog;

import android.view.View;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.AudioPlayer;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.views.LoopListener;
import lorrevel.musictrans.views.WaveView;

public class LoopController implements LoopListener {
	
	private PlayerControls player;
	private WaveView waveView;

	final void toggleLooping() {
		
		AudioProcessor p = player.getProcessor();
		AudioPlayer s = player.getSession();
		if (p!=null) {
			p.toggleLooping();
			// The session limit follows the processor's looping state after the toggle, so both
			// switch together.
			s.setUseLimit(p.isLooping());
			player.updateView();
		}
	}
	
	private void enableLoop() {
		AudioProcessor p = player.getProcessor();
		AudioPlayer s = player.getSession();
		
		if (p!=null) {
			p.setLooping(true);
			s.setUseLimit(true);
			player.updateView();
		}
	}

	final void beginLoop() {
		AudioPlayer session = player.getSession();
		if (session!=null) {
			// Sets the start at the current playhead, truncated to int, then turns looping on.
			onStart((int)session.getPosition());
			enableLoop();
		}
	}

	final void setLoopEndAtPlayhead() {
		AudioPlayer session = player.getSession();
		if (session!=null) 
			onEnd((int)session.getPosition());
	}

	final void clearLoop() {
		AudioProcessor p = player.getProcessor();
		AudioPlayer s = player.getSession();
		// Needs both processor and session, as the limit, the sample range and the wave markers
		// are cleared together.
		if (s!=null && p!=null) {
			s.clearLimit();
			p.resetRange();
			waveView.resetLoop();
			player.updateView();
		}
	}

	public void resetLoop() {
		clearLoop();
	}

	@Override
	public void onStart(int offset) {
		AudioProcessor p = player.getProcessor();
		AudioPlayer s = player.getSession();
		if (s!=null && p!=null) {
			p.setSampleStart(offset);
			waveView.setLoopStart(offset);
			player.updateView();
		}
	}

	public void attach(PlayerControls player, View main, WaveView waveView) {
		this.player = player;
		this.waveView = waveView;
		waveView.setLoopSelectionListener(this);
		
		LoopClickListener c = new LoopClickListener(this);
		int[] buttons = new int[] { R.id.loopSetA,R.id.loopSetB,R.id.loopPlayhead,R.id.loopClear };
		for (int id : buttons)
			main.findViewById(id).setOnClickListener(c);
	}

	@Override
	public void onEnd(int offset) {
		AudioProcessor p = player.getProcessor();
		AudioPlayer s = player.getSession();
		if (s!=null && p!=null) {
			// The end goes to both the session limit and the processor's sample end, so the two
			// stay equal.
			s.setLimit(offset);
			p.setSampleEnd(offset);
			waveView.setLoopEnd(offset);
			player.updateView();
		}
	}
}
