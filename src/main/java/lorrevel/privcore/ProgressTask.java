/*
 * Adapts BaseBackgroundTask's result-passing hooks to work without a result: compute() runs doWork
 * and yields null, and onResult ignores that null.
 */
package lorrevel.privcore;

import android.content.Context;

/**
 * Runs doWork off the UI thread, then onSuccess on it, or onError when doWork threw. title and
 * message head the failure report.
 */
public abstract class ProgressTask extends BaseBackgroundTask {

	private final Context context;
	private final String title;
	private final String message;
	private Exception error;

	public ProgressTask(Context context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}

	public abstract void doWork();

	public abstract void onSuccess();

	/**
	 * Shows the failure in an alert: the task's message, then what went wrong.
	 */
	public void onError() {
		// Reads error, which holds a value only once onError(Exception) has stored it.
		String reason = error.getMessage() != null ? error.getMessage() : error.toString();
		Alerts.showError(context, title, message + "\n" + reason);
	}

	@Override
	public Object compute() {
		doWork();
		return null;
	}

	@Override
	public void onResult(Object r) {
		onSuccess();
	}

	@Override
	public void onError(Exception e) {
		// Stored before onError() runs, since that method reads it.
		error = e;
		onError();
	}
}
