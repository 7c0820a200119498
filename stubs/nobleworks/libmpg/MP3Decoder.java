// Stand-in for the outside MP3 decoder library (nobleworks.libmpg), which cannot be had: only the
// members Mp3Loader2 calls. Decoding is handed on to javazoom:jlayer, the ID3 tags and the cover
// to com.mpatric:mp3agic.
package nobleworks.libmpg;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Decoder {
	private final int rate;
	private final int channels;
	private final long length;
	private final ID3v1 id3v1;
	private final ID3v2 id3v2;
	private final Bitstream bitstream;
	private final Decoder decoder = new Decoder();
	// samples of the last decoded frame not yet handed out
	private short[] frame = new short[0];
	private int frameLength, framePos;
	private boolean ended;

	public MP3Decoder(String path) throws IOException, JavaLayerException, UnsupportedTagException {
		// a file without MPEG frames (mp3agic fails on one shorter than a tag) has no tags to read,
		// and decodes to nothing below
		Mp3File tags = null;
		try {
			tags = new Mp3File(path, false);
		} catch (InvalidDataException | IllegalArgumentException e) {
		}
		id3v1 = tags == null ? null : tags.getId3v1Tag();
		id3v2 = tags == null ? null : tags.getId3v2Tag();

		// a pass over the frame headers gives format and length before decoding
		Bitstream scan = new Bitstream(new FileInputStream(path));
		int frequency = 0, mode = 0;
		long samples = 0;
		try {
			Header header;
			while ((header = scan.readFrame()) != null) {
				if (samples == 0) {
					frequency = header.frequency();
					mode = header.mode();
				}
				samples += samplesPerFrame(header);
				scan.closeFrame();
			}
		} finally {
			scan.close();
		}
		rate = frequency;
		channels = mode == Header.SINGLE_CHANNEL ? 1 : 2;
		length = samples;

		bitstream = new Bitstream(new FileInputStream(path));
	}

	private static int samplesPerFrame(Header header) {
		if (header.layer() == 1) return 384;
		if (header.layer() == 3 && header.version() != Header.MPEG1) return 576;
		return 1152;
	}

	// sample rate in Hz
	public int f() {
		return rate;
	}

	// channel count
	public int e() {
		return channels;
	}

	// length in samples per channel
	public long g() {
		return length;
	}

	// fills buf with interleaved 16-bit samples; returns how many, 0 at the end
	public int a(short[] buf) throws JavaLayerException {
		int count = 0;
		while (count < buf.length) {
			if (framePos == frameLength) {
				if (ended || !decodeFrame()) break;
			}
			int n = Math.min(buf.length - count, frameLength - framePos);
			System.arraycopy(frame, framePos, buf, count, n);
			framePos += n;
			count += n;
		}
		return count;
	}

	private boolean decodeFrame() throws JavaLayerException {
		Header header = bitstream.readFrame();
		if (header == null) {
			ended = true;
			return false;
		}
		SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
		bitstream.closeFrame();
		frameLength = output.getBufferLength();
		if (frame.length < frameLength) frame = new short[frameLength];
		System.arraycopy(output.getBuffer(), 0, frame, 0, frameLength);
		framePos = 0;
		return true;
	}

	// ID3 text: the ID3v2 frame, else the ID3v1 field; null when the file has neither
	public String a(f tag) {
		String text = text(id3v2, tag);
		return text != null ? text : text(id3v1, tag);
	}

	private static String text(ID3v1 id3, f tag) {
		if (id3 == null) return null;
		switch (tag) {
		case Title:
			return id3.getTitle();
		case Album:
			return id3.getAlbum();
		default:
			return id3.getArtist();
		}
	}

	// cover image bytes of the ID3v2 tag, or null
	public byte[] h() {
		return id3v2 == null ? null : id3v2.getAlbumImage();
	}

	public void c() {
		try {
			// closes the file as well
			bitstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
