/*
 * Checks AudioFile and the writers and readers beside it against data the test writes itself: raw
 * PCM read back at offsets, details saved and loaded, peaks built in uneven blocks and viewed at
 * two zooms, and the playback dump. Files go in a TemporaryFolder, except the dump, which
 * PcmWriter puts at a fixed path in external storage.
 */
package lorrevel.musictrans.audio;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevel.core.NumberParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AudioFileTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Packs 16-bit samples low byte first, the layout that both the .wav reads and the dump check
	 * use; -2000 (0xF830) becomes 0x30, 0xF8.
	 */
	static byte[] littleEndian(short[] samples) {
		ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(samples);
		return bytes.array();
	}

	@Test
	public void readsSamplesAtOffsetsAndPastTheEnd() throws Exception {
		short[] pcm = new short[100];
		// Sample i is i * 700 - 30000, so samples 40 to 43 are -2000, -1300, -600 and 100.
		for (int i = 0; i < 100; i++) pcm[i] = (short) (i * 700 - 30000);
		AudioFile file = new AudioFile(dir.newFile("song.mp3"));
		NumberParser.writeBytes(file.wavFile(), littleEndian(pcm));
		file.open();
		file.ensureBuffer(8);
		short[] target = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
		// Before the offset stays, the read lands at the offset, the rest is cleared.
		file.readSamples(target, 40, 2, 4);
		assertArrayEquals(new short[] {9, 9, -2000, -1300, -600, 100, 0, 0, 0, 0}, target);
		// Across the end: what is there, then zeros; wholly past it, zeros.
		file.readSamples(target, 97, 0, 8);
		assertArrayEquals(new short[] {pcm[97], pcm[98], pcm[99], 0, 0, 0, 0, 0, 0, 0}, target);
		file.readSamples(target, 500, 0, 8);
		assertArrayEquals(new short[10], target);
		file.close();
	}

	@Test
	public void savesAndLoadsItsDetails() throws Exception {
		File song = dir.newFile("song.mp3");
		AudioFile file = new AudioFile(song);
		file.setTitle("Demo \u00e9");
		file.setArtist("Artist");
		file.setAlbum("Album");
		file.setFreq(44100);
		file.setChannels(2);
		file.setTime(4000);
		file.setLength(705600);
		file.setCover(new byte[] {1, 2, 3});
		file.save();
		AudioFile loaded = new AudioFile(song);
		loaded.load();
		// toString covers every detail compared here; the é in the title checks that non-ASCII
		// text survives the round trip.
		assertEquals(file.toString(), loaded.toString());
		assertArrayEquals(new byte[] {1, 2, 3}, loaded.getCover());
		// The cover lives in its own song.cover beside the song; once that file is gone, a reload
		// clears the old cover instead of keeping it.
		new File(song.getParentFile(), "song.cover").delete();
		loaded.load();
		assertNull(loaded.getCover());
	}

	@Test
	public void peaksZoomOverTheWave() throws Exception {
		AudioFile file = new AudioFile(dir.newFile("song.mp3"));
		PeakWriter writer = new PeakWriter(file.waveFile());
		// 100 groups of 50 frames plus 10: quiet, but group 25 peaks at -25600 on the right.
		short[] pcm = new short[5010 * 2];
		for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (i % 2 == 0 ? 300 : -300);
		pcm[25 * 100 + 41] = -25600;
		// Blocks that end inside a group carry it on.
		for (int at = 0; at < pcm.length; at += 334) {
			// 334 is not a multiple of the 100 samples in a group, so block edges fall mid-group.
			int len = Math.min(334, pcm.length - at);
			short[] block = new short[len];
			System.arraycopy(pcm, at, block, 0, len);
			writer.writeSamples(block, len);
		}
		writer.close();
		WaveData wave = new WaveData(file);
		wave.load();
		byte[] all = wave.getPeaks(0, 0, 101);
		// The quiet 300 maps to peak 1 and -25600 to 100.
		assertEquals(100, all[25]);
		assertEquals(1, all[24]);
		assertEquals(1, all[100]);
		// Zoom 10 fits the whole wave in the width: ten peaks a pixel.
		assertArrayEquals(new byte[] {1, 1, 100, 1, 1, 1, 1, 1, 1, 1}, wave.getPeaks(10, 0, 10));
		assertEquals(100, wave.getPeaks(0, 20, 10)[5]);
		// 101 peaks at one per pixel in a width of 10 leave 91 offsets to scroll; at zoom 10
		// everything fits, so 0.
		assertEquals(91, wave.getMaxOffset(0, 10));
		assertEquals(0, wave.getMaxOffset(10, 10));
		// 2525 is half of 101 groups times 50 frames.
		assertEquals(0.5, wave.toFraction(101 * 25), 1e-6);
	}

	@Test
	public void playbackDumpHoldsWhatWasWritten() throws Exception {
		short[] played = new short[11];
		for (int i = 0; i < 11; i++) played[i] = (short) (i * 6000 - 32768);
		PcmWriter writer = new PcmWriter(4);
		writer.open();
		// More than the writer's own size at once, from an offset.
		writer.write(played, 1, 10);
		writer.close();
		byte[] dump = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "musictrans.pcm").toPath());
		short[] expected = new short[10];
		System.arraycopy(played, 1, expected, 0, 10);
		// The dump holds exactly samples 1 to 10, nothing from index 0 or past the count.
		assertArrayEquals(littleEndian(expected), dump);
	}
}
