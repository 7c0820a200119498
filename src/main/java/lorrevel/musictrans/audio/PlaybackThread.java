/*
 * Plays AudioPlayer's sink through an AudioTrack using three SampleBuffers in rotation. Each pass
 * plays the buffer at index while a FeederThread refills the buffer played on the pass before, and
 * it waits on ready when a refill is late. Played blocks also go to a PcmWriter. Pause, seek,
 * limit and stop are read from the player's fields on every pass, and on exit the thread stops the
 * track, sink and feeder and clears running.
 */
package lorrevel.musictrans.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class PlaybackThread extends Thread {
	
	final AudioPlayer player;
	
	PlaybackThread(AudioPlayer player) {
		this.player = player;
	}
	
	public void run() {
		// A channel count of 1 selects mono; any other count selects stereo.
		int minBufferSize = AudioTrack.getMinBufferSize(player.sampleRate, player.channelCount == 1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO , AudioFormat.ENCODING_PCM_16BIT);
		Log.d(AudioPlayer.TAG, "buffersize: "+player.bufferSize+", minbuffersize"+minBufferSize);
		// Raises the buffer to the device minimum, rounded up to 4096.
		if (minBufferSize > player.bufferSize) player.bufferSize = AudioPlayer.roundUp(minBufferSize);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, player.sampleRate, player.channelCount == 1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, player.bufferSize, AudioTrack.MODE_STREAM);
		
		// The cap applies only to the sample blocks made below; the track keeps the larger size it
		// was built with.
		if (player.bufferSize > 8192) player.bufferSize = 8192;
		FeederThread feeder = new FeederThread(player);
		feeder.start();
		SampleBuffer[] buffers = {
				new SampleBuffer(player.bufferSize, 0),
				new SampleBuffer(player.bufferSize, 1),
				new SampleBuffer(player.bufferSize, 2)
		};
		PcmWriter writer = new PcmWriter(player.bufferSize);

		try {
			writer.open();
			
			// fill all buffers before playback starts
			player.sink.process(buffers[0]);
			player.sink.process(buffers[1]);
			player.sink.process(buffers[2]);
			
			// The blocks were filled on this thread, so they are ready before the loop starts.
			buffers[0].ready = true;
			buffers[1].ready = true;
			buffers[2].ready = true;
		}
		catch (Exception ex) {
			// A failed prefill is only printed; playback still starts with whatever the blocks
			// hold.
			ex.printStackTrace();
		}
		track.play();
		Log.d(AudioPlayer.TAG, "play start");
		
		int index = 0;
		boolean hasMore = true;
		do {
			if (!player.paused) {
				SampleBuffer buffer = buffers[index];
				hasMore = buffer.hasMore;
				
				if (hasMore) {
					// The previous block is the one played last pass and marked not ready, e.g.
					// index 0 refills block 2; on the first pass block 2 is still ready and is
					// skipped.
					int preIndex = index -1;
					if (preIndex < 0) preIndex = buffers.length - 1;
					if (!buffers[preIndex].ready)
						feeder.enqueue(buffers[preIndex]);
				}
				
				index++;
				if (index >= buffers.length) index = 0;
	
				// wait if buffer is not ready
				while (!buffer.ready) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}					
				}
				// read again now that the refill is done
				hasMore = buffer.hasMore;
				
				// With the limit on, a block whose first span starts past it is skipped, yet the
				// loop keeps going.
				if (!player.useLimit || buffer.firstSpanStart() <= player.limit) {

					if (buffer.validLength > 0) {
						boolean valid = true;
	
						if (player.seekTarget >= 0) {
							// While a seek is pending, only a block holding a span at the target
							// is written; other blocks are dropped.
							valid = buffer.hasSpanAt(player.seekTarget);
						}
	
						if (valid) {
							long startPos = buffer.firstSpanStart();
							// Position follows the block's first span, except while seeking, when
							// it must match the target exactly.
							if (player.seekTarget < 0 || startPos == player.seekTarget ) {
								player.position = startPos;
								if (player.listener != null) player.listener.onPosition(player.position);
							}
							player.seekTarget = -1;
							
							// validLength counts shorts, which is the unit of this write overload.
							track.write(buffer.samples, 0, buffer.validLength);
							writer.write(buffer.samples, 0, buffer.validLength);
						}
	
					}
				}
				// Marking it consumed lets the next pass queue it for refill.
				buffer.ready = false;
			}
			else {
				// While paused, sleeps 200 ms per pass; resume interrupts this sleep.
				player.waitInterval();
			}

			
		} while (player.running && hasMore);
		Log.d(AudioPlayer.TAG, "play stop");
		writer.close();
		track.stop();
		track.release();
		player.sink.stop();
		// The feeder ends before this thread, so no block of its own is processed after a new start.
		feeder.shutdown();
		try {
			feeder.join();
		} catch (InterruptedException e) {
		}
		// Cleared here as well so isRunning turns false when the loop ended because the data ran
		// out.
		player.running = false;
	}
}
