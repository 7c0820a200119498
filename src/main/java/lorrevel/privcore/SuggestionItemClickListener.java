/*
 * Handles a tap in a suggestion list: it records the chosen pair's key in the items list, closes
 * the dialog, then passes the pair to the listener.
 */
package lorrevel.privcore;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

import lorrevel.core.SelectionListener;
import lorrevel.core.keyvalue.KeyValuePair;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final BaseAdapter adapter;
    private final List items;
    private final AlertDialog dialog;
    private final SelectionListener listener;

    SuggestionItemClickListener(BaseAdapter adapter, List items, AlertDialog dialog,
                                SelectionListener listener) {
        this.adapter = adapter;
        this.items = items;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's items must be KeyValuePair instances, or this cast throws.
        KeyValuePair selected = (KeyValuePair) adapter.getItem(position);
        items.add(selected.getKey());
        dialog.dismiss();
        listener.onSelected(selected);
    }
}
