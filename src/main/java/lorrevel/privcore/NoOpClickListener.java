/*
 * Dialog button handler whose click does nothing.
 */
package lorrevel.privcore;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
