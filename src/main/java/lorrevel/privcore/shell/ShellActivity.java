/*
 * Shows a web page full-screen on a black background. onCreate trims the app cache, drops two
 * WebView databases, then inflates the layout, sets up the ShellWebView and attaches
 * ConsoleChromeClient; onStart loads the page into that view.
 */
package lorrevel.privcore.shell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;

import java.io.File;
import java.util.Date;

import lorrevel.privcore.R;

public class ShellActivity extends Activity {

	/**
	 * Files in the cache directory older than this many days are removed on each onCreate.
	 */
	private static final int CACHE_MAX_AGE_DAYS = 30;
	private static final int BACKGROUND_COLOR = Color.BLACK;
	private static final String TAG = "Shell";
	private ShellWebView webView;

	/**
	 * Deletes the files under dir that are older than the given number of days,
	 * recursing into subdirectories.
	 * @param dir Directory to clean
	 * @param days Maximum age in days of the files to keep
	 * @return the number of files deleted.
	 */
	static int deleteOldFiles(File dir, int days) {
		int deleted = 0;
		if (dir!=null && dir.isDirectory()) {
			try {
				for (File file : dir.listFiles()) {
					if (file.isDirectory()) deleted += deleteOldFiles(file,days);
					// The cutoff is recomputed for each entry; with days 30 it is now minus
					// 2,592,000,000 ms, and any file or directory last modified before that is
					// deleted and counted, though a directory still holding files is not removed.
					final long cutoff = new Date().getTime()-days * DateUtils.DAY_IN_MILLIS;
					if (file.lastModified() < cutoff)
						if (file.delete()) deleted++;
				}
			} catch (Exception e) {
				// Any exception, such as from a null listing, ends the scan here, and the count
				// gathered so far is returned.
				Log.e(TAG,String.format("Failed to clean the cache, error %s",e.getMessage()));
			}
		}
		return deleted;
	}

	public static void pruneCache(Context ctx, int maxAgeToKeepInDays) {
		Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", maxAgeToKeepInDays));
		int deleted = deleteOldFiles(ctx.getCacheDir(), maxAgeToKeepInDays);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", deleted));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this stays ahead of the
		// layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		
		pruneCache(getApplicationContext(), CACHE_MAX_AGE_DAYS);
		getApplicationContext().deleteDatabase("webview.db");
		getApplicationContext().deleteDatabase("webviewCache.db");

		setContentView(R.layout.webshell);
		webView = (ShellWebView) findViewById(R.id.webshellview);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setBackgroundColor(BACKGROUND_COLOR);
	    webView.clearCache(true);
		webView.setWebChromeClient(new ConsoleChromeClient(this));
		
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.setHapticFeedbackEnabled(true);
		webView.setClickable(true);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);

		webView.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the activity reloads the page.
		webView.loadUrl("http://portal.example");
	}


}
