/*
 * Holds one track's metadata and reads its 16-bit little-endian samples from the sibling ".wav"
 * file, starting at byte 0 with no header skipped. Files next to it share its base name: save and
 * load move the metadata through "<base>.json" and the cover bytes through "<base>.cover", and
 * waveFile names "<base>.wave". Reading needs open() first to create the reader, then
 * ensureBuffer(count) so the byte buffer fits count*2 bytes, then readSamples. close releases the
 * reader.
 */
package lorrevel.musictrans.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.core.NumberParser;

public class AudioFile {
	private static final String TAG = AudioFile.class.getSimpleName();
	private static final String ENCODING = "UTF-8";
	
	String title;
	String artist;
	String album;
	/**
	 * Sample rate per channel; with channels it converts milliseconds to interleaved sample
	 * counts.
	 */
	int freq;
	int channels;
	/**
	 * Duration in milliseconds, as toString labels it.
	 */
	long time;

	/**
	 * Byte count of the PCM data, printed as bytes by toString.
	 */
	private long length = 0;
	private byte[] cover;

	byte[] buffer = null;
	
	RandomAccessFile reader;
	
	File file;
	public AudioFile(File file) {
		this.file = file;
	}

	private File jsonFile() {
		File dir = file.getParentFile();
		return new File(dir, getBaseName() + ".json");
	}

	private File coverFile() {
		File dir = file.getParentFile();
		return new File(dir, getBaseName() + ".cover");
	}

	public int msToSamples(long ms) {
		// The product is taken as a long before the cast, e.g. 1000 ms at 44100 Hz stereo gives
		// 88200 interleaved values.
		return (int)(ms * freq * channels / 1000);
	}
	
	public File getFile() {
		return file;
	}

	public void ensureBuffer(int sampleCount) {
		// Allocates only when the size differs, so repeated reads of the same count reuse one
		// array.
		if (buffer == null || buffer.length != sampleCount * 2) buffer = new byte[sampleCount * 2]; 
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCover(byte[] cover) {
		this.cover = cover;
	}
	
	public short[] readSamples(short[] target, long samplePos, int offset, int count) throws IOException {
		reader.seek(samplePos * 2);
		// Reads into the shared buffer, which must already hold count*2 bytes.
		int bytesRead = reader.read(buffer, 0, count*2);
		for (int i=0; i<bytesRead; i+=2) {
			int lowByte = buffer[i];
			// Adding 256 turns the signed low byte into 0..255, while the high byte keeps its sign
			// through the shift; bytes 0x34,0x12 give 0x1234.
			if (lowByte<0) lowByte+=256;
			target[i/2+offset] = (short)( lowByte + (buffer[i+1]<<8) );
		}
		// clear the samples after the ones read
		for (int i=offset+bytesRead/2; i<target.length; i++) target[i] = 0;
		return target;
	}

	public void open() throws FileNotFoundException {
		Log.d(TAG, "open "+file.getAbsolutePath());
		reader = new RandomAccessFile(wavFile(), "r");
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void close() {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setLength(long len) {
		this.length = len;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
	
	public int getFreq() {
		return freq;
	}

	public int getChannels() {
		return channels;
	}
	
	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public long getLength() {
		return length;
	}

	public String getBaseName() {
		// With no file it returns "demo". Only the last extension is cut, so "a.mp3.wav" gives
		// "a.mp3", and a name starting with its only dot, such as ".x", is kept whole.
		if (file == null) return "demo"; 
		String name = file.getName();
		int sep = name.lastIndexOf(".");
		if (sep > 0) name = name.substring(0, sep);
		return name;
	}

	public File waveFile() {
		File dir = file.getParentFile();
		return new File(dir, getBaseName() + ".wave");
	}

	public File wavFile() {
		File dir = file.getParentFile();
		return new File(dir, getBaseName() + ".wav");
	}
	
	public void save() throws IOException, JSONException {
		JSONObject json = new JSONObject();
		
		json.put("title", title);
		json.put("artist", artist);
		json.put("album", album);
		json.put("freq", freq);
		json.put("length", length);
		json.put("time", time);
		json.put("channels",channels);
		
		String data = json.toString();
		
		File meta = jsonFile();
		Log.d(TAG, "save audiofile "+meta.getAbsolutePath()+" as "+data);
		NumberParser.writeBytes(meta, data.getBytes(ENCODING));
		
		// A null cover writes no cover file and leaves any earlier one in place.
		if (cover != null) {
			File coverFile = coverFile();
			Log.d(TAG, "save cover as"+coverFile);
			NumberParser.writeBytes(coverFile, cover);
		}
	}

	public void load() throws IOException, JSONException {
		String data = NumberParser.readString(jsonFile(), ENCODING);
	
		JSONObject json = new JSONObject(data);
		// optString yields "" for a missing text key, while getInt and getLong throw JSONException
		// when a number key is missing.
		title = json.optString("title");
		artist = json.optString("artist");
		album = json.optString("album");
		freq = json.getInt("freq");
		length = json.getLong("length");
		time = json.getLong("time");
		channels = json.getInt("channels");
		
		File coverFile = coverFile();
		if (coverFile.exists()) {
			cover = NumberParser.readBytes(coverFile);
		}
		else 
			cover = null;
	}

	public Bitmap getBitmap() {
		if (cover == null) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height.
		opts.inSampleSize = 4;
		opts.inDither = false;
		return BitmapFactory.decodeByteArray(cover, 0, cover.length, opts);
	}
	
	public byte[] getCover() {
		return cover;
	}
	
	public String toString() {
		return String.format("AudioFile {title:%s, artist:%s, album:%s, freq:%d, channels:%d, time:%d[ms], len:%d[bytes]", 
				title, artist, album, freq, channels, time, length);
	}
}
