/*
 * Relays any broadcast it receives to a PurchaseListener; the action constant names the intent a
 * caller registers it for.
 */
package lorrevel.musictrans.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {
	public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
	private final PurchaseListener listener;

	public PurchaseReceiver(PurchaseListener listener){
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener makes the receiver a no-op, and the intent's contents are never read.
		if (listener != null)
			listener.onPurchasesUpdated();
	}
}
