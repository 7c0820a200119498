/*
 * Refills sample buffers on its own thread for a PlaybackThread. Buffers wait in a ring of five
 * slots; enqueue writes at writeIndex and interrupts the sleep in run, and run passes each slot
 * from readIndex to the sink, marks the buffer ready and clears the slot. The playback side polls
 * ready to learn when a refill is done.
 */
package lorrevel.musictrans.audio;

import android.util.Log;


class FeederThread extends Thread {
	private final String TAG = FeederThread.class.getSimpleName();
	SampleBuffer[] queue = new SampleBuffer[5];
	int readIndex = 0;
	int writeIndex = 0;
	/**
	 * Volatile because shutdown sets it from the playback thread.
	 */
	volatile boolean running = true;
	final AudioPlayer player;
	FeederThread(AudioPlayer player) {
		this.player = player;
	}

	private int indexOfBuffer(SampleBuffer buffer) {
		for (int i=0; i<queue.length; i++) if (queue[i] == buffer) return i;
		return -1;
	}

	public void shutdown() {
		running = false;
		// The interrupt cuts short the sleep in run, so the loop ends at once.
		interrupt();
	}

	public void enqueue(SampleBuffer buffer) {
		int idx = indexOfBuffer(buffer);
		// Waits until run clears the slot already holding this buffer, so one buffer is not queued
		// twice at once.
		while (idx >= 0 && queue[idx] != null) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		queue[writeIndex] = buffer;
		writeIndex++;
		if (writeIndex >= queue.length) writeIndex = 0;
		// Wakes run from its sleep so the new buffer is filled without waiting out the second.
		interrupt();
	}


	public void run() {

			int tid = android.os.Process.myTid();
			Log.d(TAG, "priority before change = " + android.os.Process.getThreadPriority(tid));
			Log.d(TAG, "priority before change = " + Thread.currentThread().getPriority());
			Log.d(TAG, "priority after change = " + android.os.Process.getThreadPriority(tid));
			Log.d(TAG, "priority after change = " + Thread.currentThread().getPriority());
		while (running) {
			try {
				// The sleep is the only wait here. After shutdown the loop ends once the queue is
				// drained.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Drains slots in order until it reaches an empty one.
			while (queue[readIndex] != null) {
				SampleBuffer buffer = queue[readIndex];

				try {
					player.sink.process(buffer);
				} catch (Exception e) {
					// A failed fill is only printed; the buffer is still marked ready so the
					// playback loop does not wait on it forever.
					e.printStackTrace();
				}
				buffer.ready = true;
				queue[readIndex] = null;
				readIndex++;
				if (readIndex >= queue.length) readIndex = 0;
			}
		}
	}
}
