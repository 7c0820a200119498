package lorrevel.musictrans.audio;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The playback dump: writes what is played as raw 16-bit little-endian PCM to musictrans.pcm on
 * external storage. When the file cannot be opened, nothing is written and playback goes on.
 */
public class PcmWriter {

	private static final String TAG = PcmWriter.class.getSimpleName();

	private byte []buffer;
	private FileOutputStream output;

	public PcmWriter(int size) {
		buffer = new byte[size * 2];
	}
	
	@SuppressLint("SdCardPath")
	public void open() {
		File file = new File(Environment.getExternalStorageDirectory(), "musictrans.pcm");
		try {
			output = new FileOutputStream(file);
		} catch (IOException e) {
			Log.w(TAG, "Cannot open "+file+": "+e);
		}
	}
	
	public void write(short []data, int start, int len) {
		if (output == null) return;
		try {
			// Goes through the buffer in pieces, since a block may hold more samples than size.
			while (len > 0) {
				int count = Math.min(len, buffer.length / 2);
				for (int i = 0; i < count; i++) {
					buffer[i * 2] = (byte) (data[start + i] & 0xFF);
					buffer[i * 2 + 1] = (byte) (data[start + i] >> 8);
				}
				output.write(buffer, 0, count * 2);
				start += count;
				len -= count;
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot write the playback dump: "+e);
		}
	}

	public void close() {
		if (output == null) return;
		try {
			output.close();
		} catch (IOException e) {
			Log.w(TAG, "Cannot close the playback dump: "+e);
		}
		output = null;
	}

	
}
