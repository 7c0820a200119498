/*
 * Base for decoders that turn an input into "<audioName>.wav" in audioDir, with a sibling ".wave"
 * file and an AudioFile describing the result. loadStream first copies the input stream to a
 * temporary file beside the wav path, then hands that file to the subclass's load.
 */
package lorrevel.musictrans.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorrevel.musictrans.ProgressCallback;
import lorrevel.privcore.NetUtils;

public abstract class AudioLoader {
	private static final String TAG = AudioLoader.class.getSimpleName();
	
	protected File wavFile;
	protected File zoomFile;
	protected AudioFile audioFile;
	
	/**
	 * Size in bytes of the output stream buffers; Mp3Loader also uses it as the starting length of
	 * its short array.
	 */
	protected static final int BUFFER_SIZE = 240 * 1024;
	
	public AudioLoader(File audioDir, String audioName) {
		wavFile = new File(audioDir, audioName +".wav");
		audioFile = new AudioFile(wavFile);
		// The zoom file shares the wav file's base name with the ".wave" extension.
		zoomFile = audioFile.waveFile();
		Log.d(TAG, "wav file is "+wavFile.getAbsolutePath());
		Log.d(TAG, "wav zoom file is "+zoomFile.getAbsolutePath());
	}

	/**
	 * Decodes file into wavFile and zoomFile and returns the filled AudioFile; fileName is the
	 * caller's display name.
	 */
	protected abstract AudioFile load(File file, String fileName, ProgressCallback callback) throws IOException;
	
	/**
	 * Copies the stream to "<wav path>.tmp", decodes from that copy, and deletes it once load
	 * returns or the copy or load throws.
	 */
	public AudioFile loadStream(String fileName, InputStream stream, ProgressCallback callback) throws IOException {
		File tempFile = new File(wavFile.getAbsolutePath()+".tmp");
		OutputStream os = new BufferedOutputStream( new FileOutputStream(tempFile), BUFFER_SIZE); 
		
		try {
			Log.d(TAG, "Start copy file");
			NetUtils.copyStream(stream, os);
			Log.d(TAG, "End copy file");
			
			return load(tempFile, fileName, callback);
		} finally {
			tempFile.delete();
		}
	}
	
}
