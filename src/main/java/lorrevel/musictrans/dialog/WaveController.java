/*
 * Binds a WaveView and TimeView to the player. attach stores the views and installs a click
 * listener, load reads an AudioFile into WaveData and resets scroll and zoom, and updateCursor
 * moves the cursor and shows the matching time. attach must come first, since scrollTo,
 * updateCursor, forceRedraw and refresh use waveView without a null check, while load and the zoom
 * methods do nothing before it.
 */
package lorrevel.musictrans.dialog;

import java.io.IOException;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.audio.WaveData;
import lorrevel.musictrans.views.TimeView;
import lorrevel.musictrans.views.WaveView;

public class WaveController {
	WaveView waveView = null;
	private TimeView timeView = null;
	private PlayerControls player;
	
	public void scrollTo(int pos) {
		waveView.scrollTo(pos);
		waveView.refreshWindow();
	}
	
	public void load(AudioFile file) {
		if (waveView != null) {
			WaveData data = new WaveData(file);
			try {
				data.load();
				waveView.setSource(player, data);
				waveView.scrollTo(0);
				waveView.setZoom(10);
				waveView.refreshWindow();
				// A WaveRefreshRunnable is posted to run two seconds later.
				waveView.postDelayed(new WaveRefreshRunnable(this), 2000);
			} catch (IOException e) {
				// On a read failure the view keeps its previous source.
				e.printStackTrace();
			}
		}
	}
	
	public void attach(PlayerControls player, WaveView waveView, final TimeView timeView) {
		this.player = player;
		this.waveView = waveView;
		this.timeView = timeView;
		waveView.setOnClickListener(new WaveClickListener(this, player, waveView));
	}

	public boolean canZoomIn() {
		return waveView != null && waveView.canZoomIn();
	}
	
	public void updateCursor(int pos) {
		waveView.setCursorPosition(pos);
		AudioProcessor processor = player.getProcessor();
		// With no processor only the cursor moves. 1000L keeps the product in long arithmetic so
		// it cannot overflow an int; pos 88200 at 44100 Hz with 2 channels gives 1000 ms.
		if (processor != null) { 
			// Sample position to milliseconds
			timeView.setTime((int) (1000L * pos/(processor.getSampleRate()*processor.getChannels())));
		}
	}

	public boolean canZoomOut() {
		return waveView != null && waveView.canZoomOut();
	}
	
	public void zoomIn() {
		if (waveView != null)
			waveView.zoomIn();
	}
	
	public void zoomOut() {
		if (waveView != null)
			waveView.zoomOut();		
	}

	public void forceRedraw() {
		waveView.setForceRedraw(true);
	}
	
	public void refresh() {
		waveView.invalidate();
	}
}
