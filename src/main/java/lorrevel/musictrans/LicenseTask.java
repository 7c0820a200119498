/*
 * Runs LicenseManager.getLicense in BaseBackgroundTask's compute and hands the outcome to a
 * LicenseCallback. The result is cast to LicenseResponse, and any exception reaches onError as its
 * toString text, which carries the exception's class name.
 */
package lorrevel.musictrans;

import lorrevel.musictrans.licensing.LicenseCallback;
import lorrevel.musictrans.licensing.LicenseManager;
import lorrevel.musictrans.licensing.LicenseResponse;
import lorrevel.privcore.BaseBackgroundTask;

/**
 * Asks for the licence off the UI thread and answers through the callback on the UI thread.
 */
class LicenseTask extends BaseBackgroundTask {
	private final LicenseManager manager;
	private final LicenseCallback callback;

	LicenseTask(LicenseManager manager, LicenseCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public Object compute() {
		return manager.getLicense();
	}

	@Override
	public void onResult(Object r) {
		callback.onResult((LicenseResponse) r);
	}

	@Override
	public void onError(Exception e) {
		callback.onError(e.toString());
	}
}
