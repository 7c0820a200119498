/*
 * Checks the rules behind the projects list, each on a new ProjectManager built after its static
 * instance is cleared, as at an app restart. The demo row, skipped broken project files, unique
 * and sanitized names, and the time and size texts of a row are checked against the manager and
 * ProjectListAdapter. The legacy-device check is fed a codec list holding one chosen codec at a
 * time.
 */
package lorrevel.musictrans;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import lorrevel.core.NumberParser;
import lorrevel.musictrans.audio.AudioFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the projects screen: the demo row, project names, row formats, legacy devices.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectRulesTest {

	/** A new ProjectManager, as at the next start of the app. */
	private static ProjectManager restart() throws Exception {
		// Clearing the private static field by reflection makes getInstance create and load a new
		// manager.
		Field instance = ProjectManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return ProjectManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void demoRowOnlyWhileNoProjectsAndNotHidden() throws Exception {
		ProjectManager projects = restart();
		// With no projects saved the list holds one demo entry with a null file, and index 1 is
		// out of range and gives null.
		assertEquals(1, projects.getProjects().size());
		assertNull(projects.getProject(0).getFile());
		assertEquals("Demo song", projects.getProject(0).getTitle());
		assertNull(projects.getProject(1));
		// A saved project replaces it; a JSON file that does not load is skipped.
		File dir = projects.getProjectsDir();
		AudioFile saved = new AudioFile(new File(dir, "a.wav"));
		saved.setTitle("A");
		saved.save();
		// The truncated JSON cannot load, so only project A is listed.
		NumberParser.writeBytes(new File(dir, "broken.json"), "{\"title\":".getBytes("UTF-8"));
		projects.loadProjects();
		assertEquals(1, projects.getProjects().size());
		assertEquals("A", projects.getProject(0).getTitle());
		for (File f : dir.listFiles()) f.delete();
		projects.hideDemoSong();
		// Hiding outlives the manager: a new instance with no projects shows no demo row either.
		assertEquals(0, restart().getProjects().size());
	}

	@Test
	public void uniqueAndSanitizedNames() throws Exception {
		ProjectManager projects = restart();
		File dir = projects.getProjectsDir();
		assertEquals("song", projects.uniqueName("song"));
		new File(dir, "song.wav").createNewFile();
		// Numbering starts at 1 and counts up while a .wav file of that name exists.
		assertEquals("song-1", projects.uniqueName("song"));
		new File(dir, "song-1.wav").createNewFile();
		assertEquals("song-2", projects.uniqueName("song"));
		// Each of ':', '/', the space and 'ü' becomes '_' while the dot stays: ":///" gives
		// "____", "a b/ü" gives "a_b__".
		assertEquals("file____a_b__.mp3", projects.sanitizeName("file:///a b/\u00fc.mp3"));
	}

	@Test
	public void rowTimeAndSizeFormats() throws Exception {
		ProjectManager projects = restart();
		// Emptied so that row i is the project added for case i.
		projects.getProjects().clear();
		ProjectListAdapter adapter = new ProjectListAdapter(RuntimeEnvironment.getApplication());
		adapter.setProjects(projects);
		// time in ms, size in bytes -> shown time and size
		Object[][] cases = {{65000L, 1536L, "1m 05s", "1.5KB"}, {3723000L, 5411597L, "1h 02m 03s", "5.1MB"},
				{999L, 3758096384L, "0m 00s", "3.5GB"}};
		for (int i = 0; i < cases.length; i++) {
			AudioFile project = new AudioFile(null);
			project.setTime((Long) cases[i][0]);
			project.setLength((Long) cases[i][1]);
			projects.getProjects().add(project);
			View row = adapter.getView(i, null, null);
			assertEquals(cases[i][2], ((TextView) row.findViewById(R.id.duration)).getText().toString());
			assertEquals(cases[i][3], ((TextView) row.findViewById(R.id.size)).getText().toString());
		}
	}

	private static boolean legacyWith(boolean encoder, String type) {
		// Each call starts from an empty codec list and adds at most one codec of the given
		// direction and MIME type.
		ShadowMediaCodecList.reset();
		if (type != null) {
			MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
					.setMediaFormat(MediaFormat.createAudioFormat(type, 44100, 2)).setIsEncoder(encoder).build();
			ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("codec").setIsEncoder(encoder).setCapabilities(caps).build());
		}
		return SettingsMenu.isLegacyDevice();
	}

	@Test
	public void legacyDeviceHasNoMp3Decoder() {
		assertTrue(legacyWith(false, null));
		assertTrue(legacyWith(true, "audio/mpeg"));
		assertTrue(legacyWith(false, "audio/mp4a-latm"));
		// Only an MP3 decoder makes the device non-legacy; an MP3 encoder or an AAC decoder does
		// not.
		assertFalse(legacyWith(false, "audio/mpeg"));
	}
}
