/*
 * Hides the suggestion list of an autocomplete text view when its dialog is dismissed, by passing
 * the stored context and view to Alerts.hideSuggestions.
 */
package lorrevel.privcore;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

class AutoCompleteDismissListener implements DialogInterface.OnDismissListener {
    private final AutoCompleteTextView view;
    private final Context context;

    AutoCompleteDismissListener(Context context, AutoCompleteTextView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Alerts.hideSuggestions(context, view);
    }
}
