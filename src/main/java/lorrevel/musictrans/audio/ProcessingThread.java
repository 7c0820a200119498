/*
 * Refills AudioProcessor buffers in the background: requestBuffer stores one index and notifies,
 * and run waits for it and calls fillBuffer under the same lock. A second request before the first
 * is served replaces it. stopThread clears running and interrupts the wait.
 */
package lorrevel.musictrans.audio;

import java.io.IOException;

class ProcessingThread extends Thread {
	boolean running = true;
	int requestedBuffer = -1;
	final AudioProcessor owner;
	ProcessingThread(AudioProcessor processor) {
		owner = processor;
	}
	public void stopThread() {
		running = false;
		interrupt();
	}
	public void requestBuffer(int blockIndex) {
		synchronized(this) {
			requestedBuffer = blockIndex;
			notify();
		}
	}
	@Override
	public void run() {
		while (running) {
			synchronized(this) {
				try {
					// a request made while not waiting is still pending
					if (requestedBuffer<0) wait();
				} catch (InterruptedException ex) {}
				if (requestedBuffer>=0) {
					try {
						owner.fillBuffer(requestedBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					requestedBuffer = -1;
				}
			}
		}
	}
}
