package lorrevel.privcore;

import android.content.Context;

import lorrevel.core.SelectionListener;
import lorrevel.core.keyvalue.KeyValuePair;
import lorrevel.core.keyvalue.KeyValueStore;

/**
 * Opens the store dialog for selected stores and passes the four texts through unchanged.
 */
class ItemActionHandler extends SelectionListener {
    private final Context context;
    private final String text1;
    private final String text2;
    private final String text3;
    private final String text4;

    ItemActionHandler(Context context, String text1, String text2, String text3, String text4) {
        this.context = context;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }

    @Override
    public void onSelected(Object item) {
        // Throws ClassCastException if the item is not a KeyValuePair.
        KeyValuePair selectedItem = (KeyValuePair) item;
        dispatchAction(selectedItem);
    }

    public void dispatchAction(KeyValuePair selected) {
        // Items that are not a KeyValueStore are ignored.
        if (selected instanceof KeyValueStore) {
            Alerts.showStoreDialog((KeyValueStore) selected, context, text1, text2, text3, text4);
        }
    }
}
