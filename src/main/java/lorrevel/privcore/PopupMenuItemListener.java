/*
 * Maps a clicked popup menu item back to a key-value pair, using the item id as the index into the
 * items list, then passes that pair to the listener and reports the click as handled.
 */
package lorrevel.privcore;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.List;

import lorrevel.core.SelectionListener;
import lorrevel.core.keyvalue.KeyValuePair;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final SelectionListener listener;
    private final List items;

    PopupMenuItemListener(SelectionListener listener, List items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int index = item.getItemId();
        listener.onSelected((KeyValuePair) items.get(index));
        return true;
    }
}
