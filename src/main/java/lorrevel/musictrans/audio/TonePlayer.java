/*
 * Plays a sine tone at a fixed frequency on its own thread, streaming 16-bit mono PCM to an
 * AudioTrack from two alternating buffers. requestStop only sets a volatile flag. run then fades
 * the tone, multiplying volume by 0.999 per sample until it reaches 0.01, before stopping and
 * releasing the track.
 */
package lorrevel.musictrans.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class TonePlayer extends Thread {
	
	private static final String TAG = TonePlayer.class.getSimpleName();
	
	private static final int BUFFER_COUNT = 2;
	
	int sampleRate = 44100;
	int channels = 1;  
	int bufferSize = 4096;
	volatile boolean running = true;
	float phase = 0;
	float frequency = 0;
	private float volume = 1f;
	
	public TonePlayer(float frequency) {
		super("TonePlayer");
		this.frequency = frequency;
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels == 1 ? 
				               AudioFormat.CHANNEL_OUT_MONO :
				               AudioFormat.CHANNEL_OUT_STEREO,
				               AudioFormat.ENCODING_PCM_16BIT );
				// The buffer is at least 4096 bytes, or the device minimum if that is larger.
				bufferSize =  minBufferSize > bufferSize ? minBufferSize: bufferSize;
	}
	
	private void fillBuffer( byte buffer[], boolean decreaseVolume ) {
		for (int i=0; i<bufferSize; i+=2) {
			float w = volume * Short.MAX_VALUE * (float)Math.sin(phase);
			short v = (short)w;
			// At 440 Hz the phase advances 2π·440/44100, about 0.0627 radians per sample.
			phase += frequency * 2 * (float)Math.PI / sampleRate;
			// Wrapping keeps phase small so float precision does not drift over long playback.
			if (phase > 2*(float)Math.PI)
				phase -= 2*(float)Math.PI;
			// The low byte goes first, as 16-bit PCM expects.
			buffer[i+0] = (byte)(v & 0xFF);
			buffer[i+1] = (byte)(v >> 8);
			if (decreaseVolume)
				volume = volume * 0.999f;
		}
	}
	
	public void requestStop() {
		running = false;
	}

	@Override
	public void run() {		
		AudioTrack track = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				sampleRate, channels == 1 ?
		               AudioFormat.CHANNEL_OUT_MONO :
		               AudioFormat.CHANNEL_OUT_STEREO,
		               AudioFormat.ENCODING_PCM_16BIT,
				bufferSize,
				AudioTrack.MODE_STREAM);
		byte buffers[][] = new byte[BUFFER_COUNT][bufferSize];
		track.play();
		int index = 0;
		byte buffer[] = buffers[index];
		fillBuffer(buffer, false);
		// fill buffer while running
		boolean keepRunning;
		do {
			track.write(buffer, 0, bufferSize);	
			// The flag is read after a write, so one more full-volume buffer is filled and becomes
			// the first one written by the fade loop.
			keepRunning = running;
			buffer = buffers[1-index];
			fillBuffer(buffer, false);
			index = 1-index;
		} while (keepRunning);
		// fade out and end player
		while (true) {
			track.write(buffer, 0, bufferSize);	
			buffer = buffers[1-index];
			fillBuffer(buffer, true);
			index = 1-index;			
			if (volume <= 0.01f) break;
		}
		track.stop();
		track.release();		
	}

}
