/*
 * When the dialog appears, moves focus to the list and selects its first row, so key navigation
 * starts at the top.
 */
package lorrevel.privcore;

import android.content.DialogInterface;
import android.widget.ListView;

class FocusOnShowListener implements DialogInterface.OnShowListener {
    private final ListView list;

    FocusOnShowListener(ListView list) {
        this.list = list;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        list.requestFocus();
        list.setSelection(0);
    }
}
