/*
 * Immutable record of one purchase: the sku, the payload and the transaction id, each fixed at
 * construction and read through a getter.
 */
package lorrevel.musictrans.billing;

public class PurchaseRecord {
	final String sku, payload, transactionId;

	public PurchaseRecord(String sku, String payload, String transactionId) {
		this.sku = sku;
		this.payload = payload;
		this.transactionId = transactionId;
	}

	public String getSku() {
		return sku;
	}

	public String getPayload() {
		return payload;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
