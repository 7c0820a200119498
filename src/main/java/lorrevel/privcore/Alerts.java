/*
 * Static helpers for screens: a long toast, an OK-only error dialog, a confirm dialog tied to a
 * DialogCallback, a dialog listing a KeyValueStore, and control of a field's suggestion drop-down.
 * It also looks up a storage directory and a device id.
 */
package lorrevel.privcore;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import lorrevel.core.DialogCallback;
import lorrevel.core.keyvalue.KeyValuePair;
import lorrevel.core.keyvalue.KeyValueStore;

/**
 * Dialogs, toasts and device facts shared by the screens. Dialogs must be shown on the UI thread.
 */
public final class Alerts {

	private Alerts() {
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showError(Context context, String title, String message) {
		// NoOpClickListener adds nothing; AlertDialog buttons close the dialog on their own.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new NoOpClickListener())
				.show();
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap, so exactly one of the two answers
	 * is given.
	 */
	public static void showConfirm(Context context, String title, String message, DialogCallback callback) {
		// Both listeners wrap the same callback, one for each answer.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new ConfirmClickListener(callback))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(callback))
				.show();
	}

	/**
	 * The app's external files dir, or its internal files dir when external storage is not there.
	 */
	public static File getStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null while shared storage is unavailable, so the returned
		// directory can differ between calls.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * This device's id (Settings.Secure.ANDROID_ID, else the hardware serial), URL-encoded for use
	 * in a query string.
	 */
	public static String getUids(Context context) throws UnsupportedEncodingException {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only a null ANDROID_ID selects the serial.
		if (id == null) id = Build.SERIAL;
		// UTF-8 is always supported, so the declared exception does not arise in practice.
		return URLEncoder.encode(id, "UTF-8");
	}

	public static void showSuggestions(Context context, AutoCompleteTextView view) {
		view.showDropDown();
	}

	/**
	 * Closes the drop-down and the soft keyboard of the field.
	 */
	public static void hideSuggestions(Context context, AutoCompleteTextView view) {
		view.dismissDropDown();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the request to this field's window, and flag 0 hides the keyboard
		// however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Lists the store's pairs under title, one row per pair: the key, then separator and the value
	 * when the pair has one. emptyText stands in for the list of an empty store; closeText labels
	 * the button that closes the dialog.
	 */
	public static void showStoreDialog(KeyValueStore store, Context context, String title, String emptyText,
			String closeText, String separator) {
		// A raw list: each element is cast to KeyValuePair below, so any other element type throws
		// ClassCastException.
		List pairs = store.getPairs();
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(closeText, new NoOpClickListener());
		if (pairs.isEmpty()) {
			builder.setMessage(emptyText);
		} else {
			String[] rows = new String[pairs.size()];
			for (int i = 0; i < rows.length; i++) {
				KeyValuePair pair = (KeyValuePair) pairs.get(i);
				// Example: key "a", value "1" and separator ": " give "a: 1"; a null value gives
				// just "a".
				rows[i] = pair.getValue() == null ? pair.getKey() : pair.getKey() + separator + pair.getValue();
			}
			builder.setItems(rows, null);
		}
		builder.show();
	}
}
