package lorrevel.privcore.shell;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorrevel.privcore.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {

	@Test
	public void shellLoadsItsPortalWithJavaScript() {
		ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webshellview);
		assertEquals("http://portal.example", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void creationPrunesCacheFilesOlderThanThirtyDays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		long old = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
		File sub = new File(context.getCacheDir(), "pages");
		sub.mkdirs();
		File[] files = {new File(context.getCacheDir(), "old.html"), new File(sub, "old.css"),
				new File(context.getCacheDir(), "new.html"), new File(sub, "new.css")};
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i].createNewFile());
			if (i < 2) files[i].setLastModified(old);
		}
		Robolectric.buildActivity(ShellActivity.class).create();
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		assertTrue(files[2].exists());
		assertTrue(files[3].exists());
	}
}
