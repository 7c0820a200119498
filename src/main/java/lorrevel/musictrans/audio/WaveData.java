/*
 * Loads a byte array of peaks and maps it onto a view of a given pixel width at a given zoom
 * level. zoomFactor gives peaks per pixel, and getPeaks, getProgress and getMaxOffset all build on
 * it. load must run before zoomFactor, getPeaks or getMaxOffset, which read samples without a null
 * check.
 */
package lorrevel.musictrans.audio;

import android.util.Log;

import lorrevel.core.NumberParser;

import java.io.IOException;

public class WaveData {
	
	public static final float ZOOM_DIVISOR = 10f;
	
	private static final String TAG = WaveData.class.getSimpleName(); 
	
	private AudioFile source;
	private byte samples[]; 
	
	public WaveData(AudioFile source) {
		this.source = source;
	}
	
	public float toFraction( float samplepos ) {
		if (samples==null || samples.length==0)
			return 0f;
		// Each byte stands for SAMPLES_PER_PEAK pairs, so with 1000 bytes position 25000 gives
		// 0.5.
		return samplepos / (samples.length * PeakWriter.SAMPLES_PER_PEAK);
	}
	
	public float zoomScale( int zoomLevel ) {
		// Levels 0 to 10 map to 1/11 through 1.
		return (zoomLevel+1) / 11f;
	}
	
	public float zoomFactor( int zoomLevel, int width ) {
		double f = (float)samples.length / width;
		// The result is 2^(log2(length/width)·level/10). With 8000 peaks, width 500 and level 5
		// this is 2^2 = 4; at level 10 the whole wave fits the width.
		f = Math.log(f) / Math.log(2) / ZOOM_DIVISOR * zoomLevel;
		f = Math.pow(2,f);
		return (float)f;
	}
	
	public void load() throws IOException {
		samples = NumberParser.readBytes(source.waveFile());
	}
	
	public byte[] getPeaks( int zoomLevel, int offset, int width ) {
		float factor = zoomFactor(zoomLevel, width );
		Log.d(TAG, "wave length:"+samples.length+", factor: "+factor+", zoom level:"+zoomLevel);
		byte peaks[] = new byte[width];
		Log.d(TAG, "wave end: " + (int)((offset+width)*factor )+", offset:" 
				+offset);
		for (int i=0; i<width; i++ ) {
			int samplepos = (int)((offset+i)*factor);
			float increment = 1f;
			// Above 20 peaks per pixel only about ten bytes are read for each pixel.
			if (factor > 20) increment = factor / 10f;
			// get highest level of the samples
			byte peak = 0;			
			for (int s=0; s<factor; s+=increment)
				if (samplepos+s < samples.length) {
					byte sample = samples[samplepos+s];				
					if ( peak <= sample )
						peak = sample;
				}
			peaks[i] = peak;
		}
		return peaks;
	}
		
	public float getProgress( int zoom, int offset, int width ) {
		if (samples==null || samples.length==0) return 0;
		float f = zoomFactor(zoom,width);
		return offset * f / samples.length ;
	}
	
	public int getMaxOffset( int zoom, int width ) {
		float factor = zoomFactor(zoom,width);
		// This is the wave's width in pixels at this zoom; offsets past it minus the view width
		// would scroll beyond the end.
		int processedWidth = (int)(samples.length / factor);
		int maxOffset = processedWidth - width;
		if (maxOffset<0)
			maxOffset = 0;
		return maxOffset;
	}

}
