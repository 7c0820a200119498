/*
 * Carries one block of interleaved samples together with the SampleMark spans naming the source
 * positions the block came from. The feeder fills it and sets ready, and the playback loop reads
 * it and clears ready.
 */
package lorrevel.musictrans.audio;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SampleBuffer {
	short[] samples;
	public SampleBuffer(int bufferSize, int index) {
		// The array holds four times bufferSize shorts, while capacity keeps bufferSize itself.
		this.samples = new short[bufferSize * 4];
		this.capacity = bufferSize;
		this.index = index;
	}
	
	boolean hasMore = true;	
	/**
	 * Volatile because it is set on the feeder thread and polled on the playback thread.
	 */
	volatile boolean ready = false;
	int index;
	
	List spans = new ArrayList();
	long basePosition = 0;
	/**
	 * Number of shorts in samples that hold data.
	 */
	int validLength;
	int capacity;
	public void addSpans(List spans) {
		this.spans.addAll(spans);
	}

	public boolean hasSpanAt(int pos) {
		Log.d("MARKS", "look for "+pos);
		logSpans();

		for (Object objSpan: spans) {
			SampleMark span = (SampleMark)objSpan;
			if (span.position == pos) return true;
		}
		return false;
	}

	public short[] getSamples() {
		return samples;
	}

	public void clearSpans() {
		spans.clear();
	}

	public void logSpans() {
		Log.d("MARKS", spans.toString());
	}

	public long firstSpanStart() {
		// Returns 0 with no spans, the same value as a span starting at 0.
		if (spans.size() == 0) return 0;
		return ((SampleMark)(spans.get(0))).position;
	}
	
}
