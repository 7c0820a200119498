package lorrevel.musictrans.audio;

import android.annotation.SuppressLint;

import java.io.FileOutputStream;

public class PcmWriter {

	private byte []buffer;
	private FileOutputStream output;

	public PcmWriter(int size) {
	}
	
	@SuppressLint("SdCardPath")
	public void open() {
	}
	
	public void write(short []data, int start, int len) {
	}

	public void close() {
	}

	
}
