/*
 * Selection handler that treats the chosen object as a key-value pair. When the pair is a
 * key-value store, it opens that store's dialog with the title, empty text, close label and
 * separator given at construction.
 */
package lorrevel.privcore;

import android.content.Context;

import lorrevel.core.SelectionListener;
import lorrevel.core.keyvalue.KeyValuePair;
import lorrevel.core.keyvalue.KeyValueStore;

class ItemActionHandler extends SelectionListener {
    private final Context context;
    private final String title;
    private final String emptyText;
    private final String closeText;
    private final String separator;

    ItemActionHandler(Context context, String title, String emptyText, String closeText, String separator) {
        this.context = context;
        this.title = title;
        this.emptyText = emptyText;
        this.closeText = closeText;
        this.separator = separator;
    }

    @Override
    public void onSelected(Object item) {
        // Throws ClassCastException if the item is not a KeyValuePair.
        KeyValuePair selectedItem = (KeyValuePair) item;
        dispatchAction(selectedItem);
    }

    public void dispatchAction(KeyValuePair selected) {
        // Any other kind of pair is ignored.
        if (selected instanceof KeyValueStore) {
            Alerts.showStoreDialog((KeyValueStore) selected, context, title, emptyText, closeText, separator);
        }
    }
}
