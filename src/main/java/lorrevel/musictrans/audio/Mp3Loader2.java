/*
 * Decodes an MP3 with MP3Decoder into wavFile as raw 16-bit samples while PeakWriter records the
 * same samples to zoomFile, reporting progress through the callback, which can cancel. Afterwards
 * audioFile gets its byte length, duration in milliseconds, tags and cover.
 */
package lorrevel.musictrans.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import nobleworks.libmpg.MP3Decoder;
import lorrevel.musictrans.ProgressCallback;

public class Mp3Loader2 extends AudioLoader {
	private static final String TAG = Mp3Loader2.class.getSimpleName();

	public Mp3Loader2(File audioDir, String audioName) {
		super(audioDir, audioName);
	}

	@Override
	protected AudioFile load(File audio, final String defaultName, ProgressCallback callback) {
		try {
		if (callback!=null) callback.onStart();
		Log.d(TAG, "load "+audio);
		final MP3Decoder decoder = new MP3Decoder(audio.getAbsolutePath());
		Log.d(TAG, "loaded "+audio);
		audioFile.setFreq(decoder.f());
		audioFile.setChannels(decoder.e());
		Log.d(TAG, "prepare "+audioFile);
		boolean canceled = false;
		// Its length also sizes the output stream's buffer.
		short buffer[] = new short[0x3C000];
		int samplesRead;
		long totalRead = 0;
		long expectedTotal = decoder.g();
		expectedTotal *= decoder.e();
		OutputStream bufferedOutput = null;
		PeakWriter peakWriter = null;
		try {
			wavFile.delete();
			peakWriter = new PeakWriter(zoomFile);
			bufferedOutput = new BufferedOutputStream(new FileOutputStream(wavFile), buffer.length);
			Log.d(TAG, "sample read start");
			while (!canceled) {
				samplesRead = decoder.a(buffer);
				Log.d(TAG, "samplesRead "+samplesRead);
				if (samplesRead == 0) {
					break;
				}
				for (int i=0;i<samplesRead;i++) {
					// Each sample becomes two bytes, low byte first.
					bufferedOutput.write(buffer[i] & 0xFF);
					bufferedOutput.write((buffer[i] >> 8) & 0xFF);
				}
				peakWriter.writeSamples(buffer, samplesRead);
				totalRead += samplesRead;
				Log.d(TAG, "mp3 decoder: "+totalRead+"/"+expectedTotal);
				// A false return stops after this chunk; what was decoded so far is still measured
				// and tagged.
				if (callback!=null) if (!callback.onProgress(totalRead, expectedTotal)) {
					canceled = true;
				}
			}
			
			audioFile.setLength(totalRead * 2);
			// 88200 interleaved samples at 44100 Hz in stereo give 1000 ms.
			audioFile.setTime( totalRead * 1000 / (audioFile.getFreq()*audioFile.getChannels()) );
			String title = decoder.a(nobleworks.libmpg.f.Title);
			// A null or empty title falls back to defaultName.
			audioFile.setTitle(title==null || title.length()==0?defaultName:title);
			audioFile.setAlbum(decoder.a(nobleworks.libmpg.f.Album));
			audioFile.setArtist(decoder.a(nobleworks.libmpg.f.Artist));
			audioFile.setCover(decoder.h());
		} catch (Exception e) {
			// Any failure returns null; the finally block still calls decoder.c() and onEnd and
			// closes both writers.
			e.printStackTrace();
			audioFile = null;
		} finally {
			decoder.c();
			if (callback!=null) callback.onEnd();
			if (bufferedOutput!=null) {
				try {
					bufferedOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (peakWriter!=null) peakWriter.close();
			
		}
		Log.d(TAG, "Decoding done");
		return audioFile;
		} catch (Throwable t) {
			// Anything thrown, checked or not, leaves unwrapped.
			throw rethrow(t);
		}
		
	}

	// passes checked exceptions from the decoder on without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
