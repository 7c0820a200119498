/*
 * Checks three task bases built on Android's AsyncTask: ProgressTask, IoBackgroundTask and
 * SimpleBackgroundTask. Work runs on a worker thread and completion callbacks run on the main
 * looper, so each test records callback names in a synchronized list and compares the order. run
 * starts a task and keeps draining the main looper until the task reports FINISHED. A failure is
 * expected to end in an alert dialog whose title is the task title and whose message is the task
 * message, a newline and the exception message.
 */
package lorrevel.privcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Synchronized because doWork appends from the worker thread while the test reads from the
	 * main thread.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void progressTaskWorksInBackgroundAndShowsItsError() throws Exception {
		run(progressTask(null));
		assertEquals(Arrays.asList("work on main: false", "success on main: true"), calls);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		calls.clear();
		// The failing doWork still records itself, but onSuccess must not follow.
		run(progressTask(new IllegalStateException("disk full")));
		assertEquals(Arrays.asList("work on main: false"), calls);
		assertError("Import", "Importing song\ndisk full");
	}

	@Test
	public void ioTaskCompletesOrShowsItsError() throws Exception {
		run(ioTask(null));
		assertEquals(Arrays.asList("complete"), calls);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The list is not cleared, so if it still holds only the first "complete", the failed
		// performIo skipped onComplete.
		run(ioTask(new IOException("no space")));
		assertEquals(Arrays.asList("complete"), calls);
		assertError("Save", "Saving\nno space");
	}

	@Test
	public void simpleTaskCompletesOnlyAfterItsWorkAndAlwaysEnds() throws Exception {
		// The loop variable is final so the anonymous task can read it; the first run succeeds and
		// the second throws.
		for (final boolean fail : new boolean[] {false, true}) {
			run(new SimpleBackgroundTask() {
				public void performWork() {
					if (fail) throw new IllegalStateException();
				}

				public void onComplete() {
					calls.add("complete");
				}

				public void onDone() {
					calls.add("done");
				}
			});
		}
		// onComplete runs only for the run that did not throw; onDone runs for both.
		assertEquals(Arrays.asList("complete", "done", "done"), calls);
	}

	private ProgressTask progressTask(final RuntimeException failure) {
		return new ProgressTask(activity, "Import", "Importing song") {
			public void doWork() {
				calls.add("work on main: " + onMain());
				if (failure != null) throw failure;
			}

			public void onSuccess() {
				calls.add("success on main: " + onMain());
			}
		};
	}

	private IoBackgroundTask ioTask(final IOException failure) {
		return new IoBackgroundTask(() -> activity, "Save", "Saving") {
			public void performIo() throws IOException {
				if (failure != null) throw failure;
			}

			public void onComplete() {
				calls.add("complete");
			}
		};
	}

	private static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Waits up to 500 rounds of 10 ms, about five seconds, before the assertion fails. Each round
	 * idles the main looper, because AsyncTask only marks itself FINISHED from its main-thread
	 * result handler.
	 */
	private static void run(AsyncTask task) throws InterruptedException {
		task.execute(new Void[0]);
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	private static void assertError(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}
}
