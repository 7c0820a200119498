/*
 * Contract for a playable source: start, process blocks until false, stop.
 */
package lorrevel.musictrans.audio;

import java.io.IOException;

public interface AudioStream {

	public void start() throws IOException;

	int getSampleRate();

	int getChannels();

	boolean process(SampleBuffer block);

	public void stop();

}
