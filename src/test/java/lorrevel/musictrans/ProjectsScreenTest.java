/*
 * Drives ProjectsActivity under Robolectric as a user would: it taps rows and buttons, answers
 * dialogs, and then checks both the list on screen and the files left in the projects directory.
 * Every AsyncTask's background work is caught in tasks instead of running. A test can therefore
 * look at the screen mid-import, abort it or rotate it, and only then call runTasks to finish.
 * launch gives each screen a new ProjectManager and drops the work queued during setup, while
 * licenceDialog keeps that work so the licence check reaches the vendor server that vendor()
 * points the app at.
 */
package lorrevel.musictrans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import lorrevel.core.NumberParser;
import lorrevel.musictrans.audio.AudioFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The projects screen as the user drives it: list, imports, abort, errors, delete, open, licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsScreenTest {
	// AsyncTasks wait here until runTasks(), so each test decides when the background work runs.
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	/**
	 * Kept so the rotation test can push a configuration change to the screen that launch built.
	 */
	private ActivityController<ProjectsActivity> controller;
	/**
	 * The screen from the latest launch; every helper reads its views and fields.
	 */
	private ProjectsActivity activity;

	/**
	 * Runs once for the class, before any screen is built, so every screen's network calls go to
	 * the local vendor server.
	 */
	@BeforeClass
	public static void vendor() throws Exception {
		StubServers.pointAtVendorStub();
	}

	/**
	 * Set before each test's launch, so the work queued during setup waits in tasks instead of
	 * running on the default executor.
	 */
	@Before
	public void queueTasks() {
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	/** A fresh screen (and ProjectManager) without its licence check. */
	private void launch(Intent intent) throws Exception {
		// Clearing the static instance by reflection makes the new screen build its own
		// ProjectManager, so a relaunch reads the projects directory again instead of keeping the
		// last screen's state.
		Field instance = ProjectManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		controller = Robolectric.buildActivity(ProjectsActivity.class, intent).setup();
		activity = controller.get();
		// This drops the work that setup() queued, the licence check among it; anything queued
		// later, such as an import confirmed in a dialog, stays.
		tasks.clear();
	}

	/**
	 * Runs each queued task on its own thread and waits up to 30 s for it, taking tasks until none
	 * are left, so work queued by a running task is run too; idling the main looper afterwards
	 * delivers what the tasks posted back to the screen.
	 */
	private void runTasks() throws Exception {
		while (!tasks.isEmpty()) {
			Thread t = new Thread(tasks.remove(0));
			t.start();
			t.join(30000);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idling after the click lets whatever the click posted to the main thread run before the
	 * caller asserts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Gives "Title: message", the form the tests compare against.
	 */
	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/**
	 * Idling first lets the list lay out rows for adapter changes; getChildAt only sees laid-out
	 * rows, so i counts visible rows.
	 */
	private View row(int i) {
		ListView list = (ListView) activity.findViewById(R.id.projectList);
		ShadowLooper.idleMainLooper();
		assertTrue("rows shown", list.getChildCount() > i);
		return list.getChildAt(i);
	}

	/**
	 * Each of the six fields is followed by '|', e.g. "One|Artist One|Album One|1m
	 * 05s|1.5KB|STEREO|".
	 */
	private static String texts(View row) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.title, R.id.artist, R.id.album, R.id.duration, R.id.size, R.id.freqs}) {
			s.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	/**
	 * Copies the bundled sample.mp3 into the cache directory under the given name, since the name
	 * shows up as the title or in dialog text; the relative path means the test runs from the
	 * module's directory.
	 */
	private Uri sampleCopy(String name) throws Exception {
		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(copy.toPath(), Files.readAllBytes(new File("src/main/assets/sample.mp3").toPath()));
		return Uri.fromFile(copy);
	}

	/** "Import song" -> OK -> the picker (request code 1) answers with uri; returns the picker's type. */
	private String pick(Uri uri) {
		activity.actionButton.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, picker.requestCode);
		// receiveResult hands the uri to the screen as the picker's answer, which starts the
		// import.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
	}

	/** The one project's .wav, .wave and .json: checks they agree, returns the JSON. */
	private JSONObject imported() throws Exception {
		File dir = activity.projects.getProjectsDir();
		// Sorting puts .json before .wav and .wave, so the first name minus its five-character
		// ".json" ending is the project's base.
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(Arrays.toString(names), 3, names.length);
		String base = names[0].substring(0, names[0].length() - 5);
		assertArrayEquals(new String[] {base + ".json", base + ".wav", base + ".wave"}, names);
		JSONObject json = new JSONObject(NumberParser.readString(new File(dir, base + ".json"), "UTF-8"));
		long wav = new File(dir, base + ".wav").length();
		// The JSON's length is the .wav size in bytes; the next check turns that into frames
		// (bytes / 2 per 16-bit sample / channels) and rounds up to whole 50-frame groups, e.g.
		// 88200 bytes of stereo is 22050 frames and 441 peak bytes.
		assertEquals(wav, json.getLong("length"));
		// one peak byte per 50 frames
		assertEquals((wav / 2 / json.getInt("channels") + 49) / 50, new File(dir, base + ".wave").length());
		return json;
	}

	/**
	 * Expected details of the bundled sample: its tagged title, 44100 Hz stereo and about 4 s,
	 * with the button back to importing and just one row listed.
	 */
	private void assertSampleImported() throws Exception {
		JSONObject json = imported();
		assertEquals("Demo song", json.getString("title"));
		assertEquals(44100, json.getInt("freq"));
		assertEquals(2, json.getInt("channels"));
		assertEquals(4000, json.getLong("time"), 100);
		assertEquals("Import song", activity.actionButton.getText().toString());
		assertEquals(1, activity.adapter.getCount());
		assertTrue(texts(row(0)), texts(row(0)).startsWith("Demo song|"));
	}

	/**
	 * Writes real details through AudioFile.save but leaves the .wav and .wave empty, so the row's
	 * 1.5KB and 1m 05s come from the saved length 1536 and time 65000, not from file sizes.
	 */
	private static void saveProject(File dir, String name, String title, int channels) throws Exception {
		AudioFile project = new AudioFile(new File(dir, name + ".wav"));
		project.setTitle(title);
		project.setArtist("Artist " + title);
		project.setAlbum("Album " + title);
		project.setFreq(44100);
		project.setChannels(channels);
		project.setTime(65000);
		project.setLength(1536);
		project.save();
		new File(dir, name + ".wav").createNewFile();
		new File(dir, name + ".wave").createNewFile();
	}

	@Test
	public void listShowsDemoRowThenProjects() throws Exception {
		launch(null);
		// With no projects, the list shows a single demo row describing the bundled sample.
		assertEquals("Demo song|Lucas Andrade|En tu viaje|3m 55s|5.1MB|STEREO|", texts(row(0)));
		File dir = activity.projects.getProjectsDir();
		saveProject(dir, "a", "One", 2);
		saveProject(dir, "b", "Two", 1);
		// A second launch is needed for the screen to see the projects saved behind its back; the
		// demo row then gives way to them.
		launch(null);
		// Row order is not asserted, so both rows are joined and searched.
		String shown = texts(row(0)) + "\n" + texts(row(1));
		assertTrue(shown, shown.contains("One|Artist One|Album One|1m 05s|1.5KB|STEREO|"));
		assertTrue(shown, shown.contains("Two|Artist Two|Album Two|1m 05s|1.5KB|MONO|"));
		assertEquals(2, activity.adapter.getCount());
	}

	@Test
	public void importsPickedMp3() throws Exception {
		launch(null);
		assertEquals("audio/mpeg", pick(sampleCopy("song.mp3")));
		// The import is only queued, so the progress bar shows while nothing has run.
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		runTasks();
		assertSampleImported();
		assertEquals(View.GONE, activity.messageView.getVisibility());
	}

	@Test
	public void importsThroughPlatformDecoder() throws Exception {
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3").setCapabilities(
				MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build()).build());
		launch(null);
		Uri uri = sampleCopy("song.mp3");
		File dir = activity.projects.getProjectsDir();
		// The project's files are named from sanitizeName of the uri string, which lets the test
		// register the extractor's track under the temporary path before the import starts.
		String base = activity.projects.sanitizeName(uri.toString());
		MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 22050, 2);
		// KEY_DURATION is in microseconds, so 1000000 is the 1000 ms checked as time below.
		format.setLong(MediaFormat.KEY_DURATION, 1000000);
		// 1 s of a square wave at +0x40C0 / -0x4040: every peak byte is 0x40
		byte[] pcm = new byte[22050 * 4];
		for (int i = 0; i < pcm.length; i += 2) {
			pcm[i] = (byte) 0xC0;
			pcm[i + 1] = (byte) (i % 8 < 4 ? 0x40 : 0xBF);
		}
		// The loader decodes the copy it makes beside the project's .wav.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dir, base + ".wav.tmp").getAbsolutePath()), format, pcm);
		assertEquals("audio/*", pick(uri));
		runTasks();
		JSONObject json = imported();
		// On this path the title is the file name, not the sample's tagged "Demo song".
		assertEquals("song.mp3", json.getString("title"));
		assertEquals(22050, json.getInt("freq"));
		assertEquals(2, json.getInt("channels"));
		assertEquals(1000, json.getLong("time"));
		// The decoded PCM lands in the .wav unchanged, byte for byte.
		assertArrayEquals(pcm, Files.readAllBytes(new File(dir, base + ".wav").toPath()));
		for (byte peak : Files.readAllBytes(new File(dir, base + ".wave").toPath())) assertEquals(0x40, peak);
		assertTrue(texts(row(0)).startsWith("song.mp3|"));
	}

	@Test
	public void demoRowImportsSample() throws Exception {
		launch(null);
		ListView list = (ListView) activity.findViewById(R.id.projectList);
		// Tapping the demo row queues an import of the bundled sample.
		list.performItemClick(row(0), 0, 0);
		runTasks();
		assertSampleImported();
		// The demo's project is saved under the base name demo.
		assertTrue(new File(activity.projects.getProjectsDir(), "demo.json").exists());
	}

	@Test
	public void importsFileOpenedWith() throws Exception {
		Uri uri = sampleCopy("opened.mp3");
		launch(new Intent(Intent.ACTION_VIEW, uri));
		assertEquals("Open file: Import opened.mp3 as a new project?", dialogText());
		// launch cleared the queue before this dialog was answered, so the import queued by OK
		// survives until runTasks.
		answer(DialogInterface.BUTTON_POSITIVE);
		runTasks();
		assertSampleImported();
	}

	@Test
	public void actionButtonAbortsImport() throws Exception {
		launch(null);
		((ListView) activity.findViewById(R.id.projectList)).performItemClick(row(0), 0, 0);
		// While an import is queued or running, the action button turns into an abort button.
		assertEquals("Abort import", activity.actionButton.getText().toString());
		// The abort comes before runTasks, so the queued work runs afterwards and must end as
		// cancelled with an empty directory.
		activity.actionButton.performClick();
		runTasks();
		assertEquals("The import was cancelled.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.projects.getProjectsDir().list().length);
		assertEquals("Import song", activity.actionButton.getText().toString());
	}

	@Test
	public void abortOfAFileThatFailsEndsAsAbortAndNextImportWorks() throws Exception {
		launch(null);
		File text = new File(activity.getCacheDir(), "x.mp3");
		Files.write(text.toPath(), "not a song".getBytes("UTF-8"));
		pick(Uri.fromFile(text));
		// The file would fail to import, but the abort came first, so the outcome is reported as a
		// cancellation and not as an error.
		activity.actionButton.performClick();
		runTasks();
		assertEquals("The import was cancelled.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.projects.getProjectsDir().list().length);
		// A second import on the same screen must still complete.
		pick(sampleCopy("song.mp3"));
		runTasks();
		assertSampleImported();
	}

	@Test
	public void rotationDuringImportKeepsTheScreen() throws Exception {
		launch(null);
		((ListView) activity.findViewById(R.id.projectList)).performItemClick(row(0), 0, 0);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The same instance afterwards shows the screen was not recreated, so the queued import
		// still reports to it.
		controller.configurationChange(landscape);
		assertTrue("same screen", controller.get() == activity);
		runTasks();
		assertSampleImported();
	}

	@Test
	public void fileThatIsNotAudioIsReportedAndScreenRecovers() throws Exception {
		launch(null);
		File text = new File(activity.getCacheDir(), "notes.txt");
		Files.write(text.toPath(), "not a song".getBytes("UTF-8"));
		// The picker accepts a text file, and the import fails on it.
		pick(Uri.fromFile(text));
		runTasks();
		assertTrue(dialogText(), dialogText().startsWith("Import song: Importing notes.txt"));
		assertTrue(dialogText(), dialogText().contains("notes.txt is not an audio file"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals("Import song", activity.actionButton.getText().toString());
		// The button asks to import again instead of aborting a finished import.
		activity.actionButton.performClick();
		assertEquals("Import song: Pick an audio file to import as a new project.", dialogText());
		// No file of the failed import is left to hide the demo row.
		launch(null);
		assertTrue(texts(row(0)).startsWith("Demo song|"));
	}

	@Test
	public void deleteRemovesFilesAndDemoForGood() throws Exception {
		launch(null);
		File dir = activity.projects.getProjectsDir();
		// One name is a prefix of the others, so deleting media_12 must leave the files of
		// media_123 and media_12.mp3 alone.
		saveProject(dir, "media_12", "Twelve", 2);
		saveProject(dir, "media_123", "Other", 2);
		saveProject(dir, "media_12.mp3", "Mp3", 2);
		launch(null);
		// Row order is not fixed, so the loop searches for the Twelve row; row() fails if it runs
		// out.
		int twelve = 0;
		while (!texts(row(twelve)).startsWith("Twelve|")) twelve++;
		row(twelve).performLongClick();
		assertEquals("Delete project: Delete Twelve and its files?", dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Twelve deleted", ShadowToast.getTextOfLatestToast());
		String[] left = dir.list();
		Arrays.sort(left);
		assertEquals("[media_12.mp3.json, media_12.mp3.wav, media_12.mp3.wave, media_123.json, media_123.wav, media_123.wave]", Arrays.toString(left));
		assertEquals(2, activity.adapter.getCount());
		// With every project gone the demo row returns, and deleting it must hold across a fresh
		// screen and ProjectManager.
		for (String name : left) new File(dir, name).delete();
		launch(null);
		row(0).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.adapter.getCount());
		launch(null);
		assertEquals(0, activity.adapter.getCount());
	}

	@Test
	public void tapOpensProjectInPlayer() throws Exception {
		launch(null);
		File dir = activity.projects.getProjectsDir();
		saveProject(dir, "a", "One", 2);
		saveProject(dir, "b", "Two", 2);
		launch(null);
		((ListView) activity.findViewById(R.id.projectList)).performItemClick(row(1), 1, 1);
		// Tapping the second row passes its position, 1, to PlayerActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra(PlayerActivity.EXTRA_PROJECT, -1));
	}

	@Test
	public void refusedLicenceOffersBuyOrQuit() throws Exception {
		// Each call builds a new screen with its own licence dialog: Quit finishes it, and Buy
		// keeps it open and opens the app's store listing.
		ProjectsActivity quit = licenceDialog();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(quit.isFinishing());
		ProjectsActivity buy = licenceDialog();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(buy.isFinishing());
		Intent store = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=lorrevel.musictrans", store.getDataString());
	}

	/** Launches with the licence check, which the vendor stand-in refuses. */
	private ProjectsActivity licenceDialog() throws Exception {
		// Unlike launch, this neither resets ProjectManager nor clears the queue, so runTasks runs
		// the licence check that setup() queued.
		ProjectsActivity screen = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
		runTasks();
		assertEquals("Licence required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		return screen;
	}
}
