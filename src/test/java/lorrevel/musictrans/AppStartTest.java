/*
 * Launches the app's launcher activity the way the system would and captures its screen. The
 * launcher activity is resolved through the package manager from the manifest's MAIN/LAUNCHER
 * filter, then built and driven to the visible state. Its decor view is drawn into a bitmap,
 * written as a PNG, and every visible non-empty text is collected. The licence dialog answers on
 * another thread, so the texts are printed only after polling for it.
 */
package lorrevel.musictrans;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app in its host as the system would: the manifest's launcher activity, then writes
 * target/screen.png of its window and prints the texts it shows (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Test
	public void launcherActivityShows() throws Exception {
		StubServers.pointAtVendorStub();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("lorrevel.musictrans");
		// get(0) throws if no activity in the package answers the launcher intent, so a manifest
		// without a launcher entry fails here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// setup() runs the activity through create, start, resume and becoming visible, so the
		// window has been laid out before it is measured below.
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), main).setup().get();
		// Runs whatever the activity posted to the main looper during startup before the view is
		// drawn.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView().getRootView();
		// createBitmap throws on a zero width or height, so this relies on the decor view having
		// been laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		// The licence check answers off the UI thread; its dialog is part of what the screen shows.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			// Each of the at most 100 rounds waits 50 ms and then runs posted work, so the dialog
			// gets about 5 seconds before the screen is read without it.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			collectTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), texts);
		}
		System.out.println("Screen " + info.activityInfo.name + " -> " + png.getAbsolutePath() + "\n" + texts);
		assertTrue(png.length() > 0);
		// Fails if the activity finished itself during startup, for example by closing on a
		// startup error.
		assertFalse(activity.isFinishing());
	}

	/**
	 * Walks the view tree depth first; a view that is not VISIBLE is skipped together with its
	 * whole subtree, and each non-empty text becomes one indented line.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
