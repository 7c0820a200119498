/*
 * Callback that PurchaseReceiver invokes whenever it receives a broadcast.
 */
package lorrevel.musictrans.billing;

public interface PurchaseListener {
	void onPurchasesUpdated();
}
