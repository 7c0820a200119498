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
    boolean keyHandled;

    AutoCompleteKeyListener(AutoCompleteTextView v, Context context, AlertDialog dialog,
                            AutoCompleteConfig config) {
        this.view = v;
        this.context = context;
        this.dialog = dialog;
        this.config = config;
        keyHandled = false;
    }

    /**
     * The text is read before the dialog is dismissed.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String enteredText = view.getText().toString();
        boolean enterKeyPressed = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 23;
        boolean keyConsumed = true;
        if (!keyHandled && (keyCode == 21 || keyCode == 22)) {
            keyHandled = true;
            Alerts.showSuggestions(context, view);
        } else if (enterKeyPressed) {
            dialog.dismiss();
            config.listener.onSelected(enteredText);
        } else {
            // Other keys return false, so the view still handles typing.
            keyConsumed = false;
        }
        return keyConsumed;
    }
}
