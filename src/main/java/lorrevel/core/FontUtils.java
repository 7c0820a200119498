/*
 * Loads a font from the app's assets and applies it to a text view.
 */
package lorrevel.core;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public final class FontUtils {

	private FontUtils() {
	}

	/**
	 * name is the font's path in the assets, e.g. "fonts/title.ttf"; the view must be a TextView.
	 */
	public static void setFont(View view, String name) {
		// Every call loads a new Typeface from the assets, and a view that is not a TextView makes
		// the cast throw ClassCastException.
		Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), name);
		((TextView) view).setTypeface(typeface);
	}
}
