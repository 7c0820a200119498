/*
 * Reduces 16-bit sample pairs to one byte per group of SAMPLES_PER_PEAK pairs, writing the high
 * byte of each group's largest absolute value to a buffered file. close writes any partial group
 * before closing the stream.
 */
package lorrevel.musictrans.audio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PeakWriter {
	
	/**
	 * WaveData multiplies a peak count by this value to turn it back into a count of sample pairs.
	 */
	public static int SAMPLES_PER_PEAK = 50;
	
	OutputStream out;
	int sampleCount = 0;
	short peak = Short.MIN_VALUE;
	
	public PeakWriter(File file) throws FileNotFoundException {
		out = new BufferedOutputStream(
				new FileOutputStream(file),
				65536);
	}
	
	private void writeValue( short value ) throws IOException {
		// Integer division keeps the high byte, so 12800 becomes 50.
		byte b = (byte) (value / 256);
		out.write(b);
	}
	
	public void close() {
		try {
			if (sampleCount>0)
				writeValue(peak);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeSamples( short samples[], int sampleLength ) throws IOException {
		// sampleLength counts shorts and is stepped by two, so each pass reads one interleaved
		// pair and counts it once towards the group.
		for (int i=0; i<sampleLength;i+=2) {
			short v = (short) Math.abs(samples[i+0]);
			peak = peak > v ? peak : v;
			v = (short) Math.abs(samples[i+1]);
			peak = peak > v ? peak : v;
			sampleCount++;
			if (sampleCount==SAMPLES_PER_PEAK) {
				writeValue(peak);
				sampleCount=0;
				peak = Short.MIN_VALUE;
			}
		}
	}	

}
