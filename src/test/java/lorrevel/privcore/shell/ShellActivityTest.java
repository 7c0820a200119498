/*
 * Robolectric tests of the shell screen, each building its own activity or view. The first checks
 * that a fully set-up ShellActivity has loaded the portal URL into its webshellview WebView with
 * JavaScript on. The second checks that ShellWebView passes certain key codes to the WebView
 * backend as D-pad directions. The third checks that creating the activity deletes cache files
 * older than thirty days, in subfolders too, and keeps newer ones.
 */
package lorrevel.privcore.shell;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
	public void remoteKeysReachTheWebViewAsDirections() {
		ShellWebView web = new ShellWebView(RuntimeEnvironment.getApplication());
		List<Integer> sent = new ArrayList<>();
		// Each call on this delegate records its first argument as a key code, so the list holds
		// exactly the codes the view forwards, in order.
		Object keys = Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {WebViewProvider.ViewDelegate.class},
				(proxy, method, args) -> sent.add((Integer) args[0]));
		// Every call on the replaced provider returns the recording delegate, so no real WebView
		// backend is needed.
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
				new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> keys));
		web.onKeyDown(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V));
		web.onKeyDown(KeyEvent.KEYCODE_MINUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
		// V must arrive as DPAD_UP and MINUS as DPAD_RIGHT.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT), sent);
	}

	@Test
	public void creationPrunesCacheFilesOlderThanThirtyDays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// 31 days is 2,678,400,000 ms, more than an int holds, hence the long literal.
		long old = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
		File sub = new File(context.getCacheDir(), "pages");
		sub.mkdirs();
		File[] files = {new File(context.getCacheDir(), "old.html"), new File(sub, "old.css"),
				new File(context.getCacheDir(), "new.html"), new File(sub, "new.css")};
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i].createNewFile());
			// Only the first two files, one at the cache root and one in pages, are backdated; the
			// others keep the current time.
			if (i < 2) files[i].setLastModified(old);
		}
		// Only create() runs, so pruning must happen in onCreate.
		Robolectric.buildActivity(ShellActivity.class).create();
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		assertTrue(files[2].exists());
		assertTrue(files[3].exists());
	}
}
