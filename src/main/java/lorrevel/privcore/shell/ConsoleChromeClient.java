/*
 * Sends each JavaScript console message from the page to the Android debug log, with its line
 * number and source.
 */
package lorrevel.privcore.shell;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class ConsoleChromeClient extends WebChromeClient {
	final ShellActivity activity;

	ConsoleChromeClient(ShellActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.d("MyApplication", cm.message() + " -- From line "
				+ cm.lineNumber() + " of "
				+ cm.sourceId() );
		// Returning true marks the message as handled.
		return true;
	}
}
