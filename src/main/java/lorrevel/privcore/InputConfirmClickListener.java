/*
 * Dialog button handler that passes the text view's current text, as a string, to the config's
 * selection listener, whichever button is clicked.
 */
package lorrevel.privcore;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

class InputConfirmClickListener implements DialogInterface.OnClickListener {
    private final AutoCompleteConfig config;
    private final AutoCompleteTextView view;

    InputConfirmClickListener(AutoCompleteConfig config, AutoCompleteTextView view) {
        this.config = config;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        config.listener.onSelected(view.getText().toString());
    }
}
