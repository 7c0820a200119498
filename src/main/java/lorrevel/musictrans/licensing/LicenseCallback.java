/*
 * Receives either a finished LicenseResponse or an error message.
 */
package lorrevel.musictrans.licensing;

public interface LicenseCallback {
	void onResult(LicenseResponse response);
	void onError(String msg);
}
