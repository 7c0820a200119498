/*
 * Decodes a compressed audio file with MediaExtractor and MediaCodec and writes the decoded 16-bit
 * PCM chunks, one after another with no header, to wavFile. Each chunk is also turned into shorts
 * and passed to a PeakWriter on zoomFile, and the running sample total goes to the callback, which
 * can stop decoding. After the loop the AudioFile gets its length, duration and tags from
 * MediaMetadataRetriever. Any exception inside the decode block makes load return null.
 */
package lorrevel.musictrans.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import lorrevel.musictrans.ProgressCallback;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Mp3Loader extends AudioLoader {
	private static final String TAG = Mp3Loader.class.getSimpleName(); 
	
	public Mp3Loader(File audioDir, String audioName) {
		super(audioDir, audioName);
	}

	@Override
	protected AudioFile load(File file, String fileName, ProgressCallback callback) throws IOException {

		// Once the try block below is reached, its finally calls onEnd, whether decoding succeeds
		// or fails.
		if (callback != null) callback.onStart();

		Log.d(TAG, "load " + file );
		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(file.getAbsolutePath());
		Log.d(TAG, "loaded " + file );
        // Only track 0 is decoded; its format supplies the mime type, rate, channel count and
        // duration.
        MediaFormat format = extractor.getTrackFormat(0); 
        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, null, null, 0);
        codec.start();
        // These arrays are indexed by the buffer indices that the dequeue calls return.
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
         
        int frequency = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // KEY_DURATION is in microseconds, e.g. 180,000,000 becomes 180,000 ms.
        long timeMs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        audioFile.setFreq(frequency);
        audioFile.setChannels(channels);

        // The track must be selected before readSampleData returns its data.
        extractor.selectTrack(0);
        // start decoding 
        final long kTimeOutUs = 10000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        int noOutputCounter = 0;
        
        short[] buffer = new short[BUFFER_SIZE];
        
        OutputStream out = null;
        PeakWriter peakWriter = null;
        boolean running = true;
        
        try {
        	wavFile.delete();
        	peakWriter = new PeakWriter(zoomFile);
	        out = new BufferedOutputStream(new FileOutputStream(wavFile), BUFFER_SIZE);
	        long totalSamples = 0;
	        // Expected interleaved sample count for the progress bar, e.g. 180000 ms at 44100 Hz
	        // stereo gives 180000*44100/1000*2 = 15,876,000.
	        long expectedMax = timeMs * frequency / 1000 * channels;
	        while (!sawOutputEOS && running) {
	            noOutputCounter++;
	            // read a buffer before feeding it to the decoder
	            if (!sawInputEOS) {
	                int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
	                if (inputBufIndex >= 0) {
	                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
	                    int sampleSize =
	                        extractor.readSampleData(dstBuf, 0);
	                    long presentationTimeUs = 0;
	                    // A negative size means the input is used up; an empty buffer flagged
	                    // END_OF_STREAM is queued so the codec flushes its remaining output.
	                    if (sampleSize < 0) {
	                        sawInputEOS = true;
	                        sampleSize = 0;
	                    } else {
	                        presentationTimeUs = extractor.getSampleTime();
	                    }
	                    
	                    codec.queueInputBuffer(
	                            inputBufIndex, 
	                            0, //offset
	                            sampleSize,
	                            presentationTimeUs,
	                            sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
	                    // The extractor advances only past data it actually read.
	                    if (!sawInputEOS) extractor.advance();
	                }
	                else {
	                    Log.e("decoder", "inputBufIndex " +inputBufIndex);
	                } 
	            } // !sawInputEOS
	
	            // decode to PCM and write it to the wav file
	            int res = codec.dequeueOutputBuffer(info, kTimeOutUs);
	
	            // A non-negative result is the index of a filled output buffer; negative values
	            // are the status codes handled below.
	            if (res >= 0) {
	                int outputBufIndex = res;
	               Log.i("decoder", "decoding: "+"deqOutputBuffer >=0, counter="+noOutputCounter);
	                int size = info.size;
	                ByteBuffer buf = codecOutputBuffers[outputBufIndex];
	                final byte[] chunk = new byte[info.size];
	                
	                buf.get(chunk); // Read the buffer all at once
	                buf.clear();
	
	                if (chunk.length > 0) {
	                	out.write(chunk, 0, chunk.length);
	                	Log.d(TAG, "chunk size " + chunk.length);
	                	int numSamples = chunk.length / 2;
	                	Log.d(TAG, "samples read " + numSamples + ", bytes per sample:2");
	                	
	                	if (buffer.length != numSamples) buffer = new short[numSamples];
	                	// Little-endian: the low byte is masked to 0..255 and the signed high byte
	                	// is multiplied by 256, e.g. 0xFF,0xFF gives 255 - 256 = -1.
	                	for (int i=0; i<numSamples; i++) buffer[i] = (short)( (chunk[i*2] & 0xFF) + (chunk[i*2+1]*256));
	            		peakWriter.writeSamples(buffer, numSamples);
	                	totalSamples += numSamples; 	                
	                	Log.d(TAG, "mp3 decoder: "+totalSamples+"/"+expectedMax);
	                	// A false return stops the loop after this chunk; the data written so far
	                	// stays and the metadata below is still filled in.
	                	if (callback != null) running = callback.onProgress(totalSamples, expectedMax);
	                }
	
	                codec.releaseOutputBuffer(outputBufIndex, false);
	                // The end-of-stream flag on output, not on input, ends the loop, so all queued
	                // input is drained first.
	                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	                    Log.i("decoder", "saw output EOS.");
	                    sawOutputEOS = true;
	                }
	            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	                // The old array would hold stale buffers after this notice, so it is fetched
	                // again.
	                codecOutputBuffers = codec.getOutputBuffers();
	
	                Log.i("decoder", "output buffers have changed.");
	            } else if (res ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	                // The new format is only logged; rate and channels stay as read from the input
	                // track.
	                MediaFormat oformat = codec.getOutputFormat();
	
	                Log.i("decoder", "output format has changed to " + oformat);
	
	            } else {
	                Log.i("decoder", "dequeueOutputBuffer returned " + res);
	            }            
	        }
	        codec.stop();
    		// Length is stored in bytes, two per 16-bit sample.
    		audioFile.setLength(totalSamples*2);
    		// Duration comes from the container, not from the counted samples.
    		audioFile.setTime(timeMs);
    		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    		retriever.setDataSource(file.getAbsolutePath());
    		String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    		// A missing or empty title tag falls back to the caller's fileName.
    		if (title == null || title.length() == 0) title = fileName;
    		audioFile.setTitle(title);
    		audioFile.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
    		audioFile.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
    		audioFile.setCover(retriever.getEmbeddedPicture());
    		retriever.release();
    		
        }
        catch(Exception ex) {
        	// Nulling the field makes the method return null for any failure inside the decode
        	// block.
        	audioFile = null;
        	ex.printStackTrace();
        }
        finally {
        	if (callback != null) callback.onEnd();
        	// Closing the buffered stream flushes the last bytes into the wav file.
        	if (out != null)
        		try {
        			out.close(); 
        		} catch (Exception e) {
        			e.printStackTrace();
				}
        	if (peakWriter != null) peakWriter.close();
        	codec.release();
        	extractor.release();
        
        }
        Log.d(TAG, "Decoding done");
        return audioFile;
	}

}
