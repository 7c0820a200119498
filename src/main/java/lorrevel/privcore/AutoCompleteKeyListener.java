/*
 * Handles keys in an autocomplete dialog's text view. The first left or right D-pad press opens
 * the suggestion list. Enter or D-pad centre closes the dialog and hands the typed text to the
 * config's listener.
 */
package lorrevel.privcore;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class AutoCompleteKeyListener implements View.OnKeyListener {
    private final AutoCompleteTextView view;
    private final Context context;
    private final AlertDialog dialog;
    private final AutoCompleteConfig config;
    /**
     * Set when the list is first opened and never reset, so later left or right presses fall
     * through to the view.
     */
    boolean suggestionsShown;

    AutoCompleteKeyListener(AutoCompleteTextView view, Context context, AlertDialog dialog,
                            AutoCompleteConfig config) {
        this.view = view;
        this.context = context;
        this.dialog = dialog;
        this.config = config;
        suggestionsShown = false;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String enteredText = view.getText().toString();
        boolean enterKeyPressed = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        boolean keyConsumed = true;
        if (!suggestionsShown && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            suggestionsShown = true;
            Alerts.showSuggestions(context, view);
        } else if (enterKeyPressed) {
            dialog.dismiss();
            config.listener.onSelected(enteredText);
        } else {
            keyConsumed = false;
        }
        // Returning false lets the view handle every other key as ordinary input.
        return keyConsumed;
    }
}
