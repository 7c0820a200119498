/*
 * Robolectric tests for privcore views and helpers, run with native graphics so bitmaps hold real
 * pixels. LoadingDialog keeps one static current dialog, which the @After method resets so that a
 * dialog from one test never leaks into the next. The other tests cover ItemPopupMenu with
 * ItemActionHandler, the worker-thread split of FilteredListAdapter's SuggestionFilter,
 * BitmapCropper's crop and scale, NumberPickerPreference's dialog and persistence, and MediaItem's
 * JSON round trip. Each test builds its own activity, and steps that post work to the main thread
 * are followed by idling the main looper before the checks.
 */
package lorrevel.privcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lorrevel.core.keyvalue.KeyValuePair;
import lorrevel.core.keyvalue.KeyValueStore;
import lorrevel.privcore.model.MediaItem;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivcoreViewsTest {

	/**
	 * Returns a fresh activity that has been created, started and resumed on every call.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void clearLoadingDialog() {
		// current is static, so without this reset a dialog from one test would still be current
		// in the next.
		LoadingDialog.current = null;
	}

	@Test
	public void loadingDialogShowsProgressAndCancelsThroughItsButton() {
		Activity activity = activity();
		final boolean[] cancelled = {false};
		LoadingDialog.showDialog(activity, d -> cancelled[0] = true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The info text is expected to be the two parts joined by a space; the false third
		// argument keeps the dialog determinate, so its cancel button works.
		LoadingDialog.updateMessage("Importing", "song.mp3", false);
		LoadingDialog.updateProgress(3, 10);
		assertEquals("Importing song.mp3", ((TextView) dialog.findViewById(R.id.loading_info)).getText().toString());
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.loading_progress);
		assertEquals(3, bar.getProgress());
		assertEquals(10, bar.getMax());
		// The panel width is expected to be fixed at 80% of the screen width, truncated to an int.
		assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8),
				dialog.findViewById(R.id.progress_panel).getLayoutParams().width);
		dialog.findViewById(R.id.btnCancel).performClick();
		// Idled so that posted callbacks run before the cancel flag and the cleared current are
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(cancelled[0]);
		assertFalse(dialog.isShowing());
		assertNull(LoadingDialog.current);
	}

	@Test
	public void loadingDialogIgnoresCancelWhileIndeterminateAndKeepsOneCurrent() {
		Activity activity = activity();
		final int[] cancels = {0};
		LoadingDialog.showDialog(activity, d -> cancels[0]++);
		Dialog first = ShadowDialog.getLatestDialog();
		// true makes the dialog indeterminate; with an empty first part only the second part
		// shows, with no leading space.
		LoadingDialog.updateMessage("", "Waiting", true);
		assertEquals("Waiting", ((TextView) first.findViewById(R.id.loading_info)).getText().toString());
		// While the dialog is indeterminate, the cancel click is ignored, and the second
		// showDialog keeps the showing dialog as current instead of replacing it.
		first.findViewById(R.id.btnCancel).performClick();
		LoadingDialog.showDialog(activity, null);
		ShadowLooper.idleMainLooper();
		assertTrue(first.isShowing());
		assertSame(first, LoadingDialog.current);
		assertEquals(0, cancels[0]);
		// The old dialog's dismiss arrives after a new one is current and must not drop it.
		LoadingDialog.dismissCurrent();
		LoadingDialog.showDialog(activity, null);
		ShadowLooper.idleMainLooper();
		assertFalse(first.isShowing());
		// After dismissCurrent, the next showDialog creates a new current dialog that is showing.
		assertNotSame(first, LoadingDialog.current);
		assertTrue(LoadingDialog.current.isShowing());
	}

	@Test
	public void popupMenuRowClickReachesTheHandler() {
		Activity activity = activity();
		// One pair has a value and one has null; the adapter mixes a plain pair with the store, so
		// row 1 is the store.
		KeyValueStore store = new KeyValueStore("Settings");
		store.add(new KeyValuePair("tempo", "80"));
		store.add(new KeyValuePair("loop", null));
		ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1,
				new Object[] {new KeyValuePair("plain", "x"), store});
		ItemPopupMenu menu = new ItemPopupMenu(activity, activity.findViewById(android.R.id.content), 0, adapter,
				new ItemActionHandler(activity, "Values", "None", "Close", " = "));
		menu.show();
		ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
		ListView list = popup.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// A pair that is not a store opens nothing.
		list.performItemClick(null, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		menu.show();
		// Clicking the store row closes the popup and opens a dialog listing the store's pairs;
		// the pair with a null value shows its key alone.
		popup.getListView().performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Values", shadowOf(dialog).getTitle().toString());
		ListView rows = dialog.getListView();
		assertEquals("tempo = 80", rows.getAdapter().getItem(0));
		assertEquals("loop", rows.getAdapter().getItem(1));
	}

	@Test
	public void suggestionsChangeOnlyWhenTheFilterPublishes() {
		AutoCompleteConfig config = new AutoCompleteConfig();
		config.suggestionProvider = text -> new String[] {text + "1", text + "2"};
		FilteredListAdapter adapter = new FilteredListAdapter(activity(), android.R.layout.simple_list_item_1, new String[0], config);
		SuggestionFilter filter = (SuggestionFilter) adapter.getFilter();
		// filtering runs on a worker thread while the UI thread may read the shown list
		var results = filter.performFiltering("ab");
		// performFiltering must leave the adapter's list alone; only publishResults swaps in the
		// suggestions, so the count is still 0 here.
		assertEquals(0, adapter.getCount());
		filter.publishResults("ab", results);
		// The provider returned text+"1" and text+"2", so item 1 is "ab2".
		assertEquals("ab2", adapter.getItem(1));
	}

	/**
	 * Builds one row per colour, each w pixels wide, so y picks the band.
	 */
	private static Bitmap bands(int w, int... rowColors) {
		Bitmap b = Bitmap.createBitmap(w, rowColors.length, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < rowColors.length; y++) {
			for (int x = 0; x < w; x++) b.setPixel(x, y, rowColors[y]);
		}
		return b;
	}

	@Test
	public void bitmapCropperCutsTopAndBottomAndScales() {
		int r = Color.RED, g = Color.GREEN, b = Color.BLUE;
		// Target size 6x9. A crop of 2 removes two rows from the top and two from the bottom of
		// the 9-row source, leaving the five green rows; NEAREST stretches them to 9, so every
		// output row is green.
		BitmapCropper cropper = new BitmapCropper(6, 9);
		cropper.setScaleMode(ScaleMode.NEAREST);
		cropper.setVerticalCrop(2);
		Bitmap out = cropper.cropAndScale(bands(3, r, r, g, g, g, g, g, b, b));
		assertEquals(6, out.getWidth());
		assertEquals(9, out.getHeight());
		for (int y = 0; y < 9; y++) assertEquals("row " + y, g, out.getPixel(5, y));
	}

	@Test
	public void bitmapCropperScalesOffsetsByDivisorAndFiltersOnlyWhenSmooth() {
		int r = Color.RED, g = Color.GREEN, b = Color.BLUE;
		// Offset 2 on a 12 px source with divisor 6 crops 4 px, leaving the four green rows.
		BitmapCropper cropper = new BitmapCropper(1, 4);
		cropper.setScaleMode(ScaleMode.NEAREST);
		cropper.setScaleDivisor(6);
		cropper.setVerticalCrop(2);
		Bitmap out = cropper.cropAndScale(bands(1, r, r, r, r, g, g, g, g, b, b, b, b));
		for (int y = 0; y < 4; y++) assertEquals("row " + y, g, out.getPixel(0, y));
		// Two rows stretched to 16: unfiltered keeps the two colours, smooth blends between them.
		Bitmap src = bands(1, Color.BLACK, Color.WHITE);
		BitmapCropper scaler = new BitmapCropper(1, 16);
		scaler.setScaleMode(ScaleMode.NEAREST);
		Bitmap hard = scaler.cropAndScale(src);
		scaler.setScaleMode(ScaleMode.SMOOTH);
		Bitmap soft = scaler.cropAndScale(src);
		int hardGrey = 0, softGrey = 0;
		for (int y = 0; y < 16; y++) {
			if (hard.getPixel(0, y) != Color.BLACK && hard.getPixel(0, y) != Color.WHITE) hardGrey++;
			if (soft.getPixel(0, y) != Color.BLACK && soft.getPixel(0, y) != Color.WHITE) softGrey++;
		}
		// Any in-between colour in the NEAREST result would mean it had been filtered.
		assertEquals(0, hardGrey);
		assertTrue(softGrey > 0);
	}

	/**
	 * Added to a screen made by the given manager so the preference is bound to that manager's
	 * shared preferences, then clicked so that its dialog opens and getDialog can return it.
	 */
	private static NumberPickerPreference preference(Activity activity, PreferenceManager manager, AttributeSet attrs) {
		NumberPickerPreference pref = new NumberPickerPreference(activity, attrs);
		pref.setKey("speed");
		PreferenceScreen screen = manager.createPreferenceScreen(activity);
		screen.addPreference(pref);
		pref.performClick(screen);
		return pref;
	}

	@Test
	public void numberPreferenceBindsPickerAndPersistsOnOk() {
		Activity activity = activity();
		PreferenceManager manager = new PreferenceManager(activity, 0);
		// The bounds and the starting value come from attributes: minimum 5, maximum 20, default
		// 8.
		NumberPickerPreference pref = preference(activity, manager, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.minValue, "5").addAttribute(R.attr.maxValue, "20")
				.addAttribute(android.R.attr.defaultValue, "8").build());
		AlertDialog dialog = (AlertDialog) pref.getDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.pref_num_picker);
		assertEquals(5, picker.getMinValue());
		assertEquals(20, picker.getMaxValue());
		assertEquals(8, picker.getValue());
		picker.setValue(12);
		// OK stores the picked value, 12, under the key "speed".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(12, manager.getSharedPreferences().getInt("speed", -1));
	}

	@Test
	public void numberPreferenceDefaultsBoundsRestoresAndIgnoresCancel() {
		Activity activity = activity();
		PreferenceManager manager = new PreferenceManager(activity, 0);
		// A stored 42 must win over any default; with no attributes the bounds fall back to 0 and
		// 100.
		manager.getSharedPreferences().edit().putInt("speed", 42).commit();
		NumberPickerPreference pref = preference(activity, manager, Robolectric.buildAttributeSet().build());
		AlertDialog dialog = (AlertDialog) pref.getDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.pref_num_picker);
		assertEquals(0, picker.getMinValue());
		assertEquals(100, picker.getMaxValue());
		assertEquals(42, picker.getValue());
		picker.setValue(7);
		// Cancel leaves the stored 42 untouched, even though the picker was moved to 7.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(42, manager.getSharedPreferences().getInt("speed", -1));
	}

	@Test
	public void mediaItemJsonRoundTripNeedsOnlyTheTitle() throws Exception {
		MediaItem item = new MediaItem();
		item.setId("7");
		item.setTitle("Clip");
		item.setLocation("http://127.0.0.1/clip.mp4");
		MediaItem back = new MediaItem();
		// The JSON goes through its string form to check what survives serialisation; the
		// description and image, never set, come back as empty strings.
		back.fromJson(new JSONObject(item.toJson().toString()));
		assertEquals("7", back.getId());
		assertEquals("Clip", back.getTitle());
		assertEquals("http://127.0.0.1/clip.mp4", back.getLocation());
		assertEquals("", back.getDescription());
		assertEquals("", back.getImage());
		item.setTitle(null);
		try {
			// fromJson must refuse an object without a title by throwing JSONException.
			back.fromJson(item.toJson());
			fail("an item without a title must be refused");
		} catch (JSONException expected) {
		}
	}
}
