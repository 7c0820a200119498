/*
 * A WebView that rewrites four remote-control key codes into D-pad directions before normal key
 * handling, so the page sees arrow navigation; every other key passes through unchanged.
 */
package lorrevel.privcore.shell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class ShellWebView extends WebView {

	public ShellWebView(Context context) {
		super(context);
	}

	public ShellWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShellWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static final String TAG = ShellWebView.class.getSimpleName();

	// Maps some remote keys to D-pad directions; KEYCODE_UNKNOWN means no mapping.
	private int translateKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_V:
			return KeyEvent.KEYCODE_DPAD_UP;
		case KeyEvent.KEYCODE_MINUS:
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case KeyEvent.KEYCODE_PLUS:
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case KeyEvent.KEYCODE_NOTIFICATION:
			return KeyEvent.KEYCODE_DPAD_DOWN;
		}
		// For example, KEYCODE_MINUS becomes DPAD_RIGHT, while an unlisted code such as KEYCODE_A
		// returns UNKNOWN and onKeyDown forwards the original event.
		return KeyEvent.KEYCODE_UNKNOWN;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "Web KEY DOWN code:"+keyCode+", event:" + event.getKeyCode());

		int translatedKeyCode = translateKeyCode(keyCode);
		if (translatedKeyCode != KeyEvent.KEYCODE_UNKNOWN) {
			// The new event carries only the action and translated code, so the original's repeat
			// count, meta state and timing are dropped.
			KeyEvent ev = new KeyEvent(KeyEvent.ACTION_DOWN, translatedKeyCode);
			Log.d(TAG, "Send key code:"+translatedKeyCode);
			return super.onKeyDown(translatedKeyCode, ev);
		}
		// Only key-down is remapped; the matching key-up still reaches WebView with the original
		// code.
		return super.onKeyDown(keyCode, event);
	}
}
