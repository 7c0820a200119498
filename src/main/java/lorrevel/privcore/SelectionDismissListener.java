/*
 * On dismiss, reports the first entry of the items list to the listener, or null when the list is
 * empty; a null listener skips the report.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

import java.util.List;

import lorrevel.core.SelectionListener;

class SelectionDismissListener implements DialogInterface.OnDismissListener {
    private final List items;
    private final SelectionListener listener;

    SelectionDismissListener(List items, SelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Entries must be strings, or the cast throws.
        String selected = items.size() > 0 ? (String) items.get(0) : null;
        if (listener != null) {
            listener.onSelected(selected);
        }
    }
}
