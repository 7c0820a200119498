/*
 * Background task that reports its failure as an alert on the host's context; subclasses supply
 * the work.
 */
package lorrevel.privcore;

/**
 * A background task with a title and message that head the report of its failure.
 */
public abstract class NamedTask extends BaseBackgroundTask {

	private final TaskHost host;
	private final String title;
	private final String message;

	public NamedTask(TaskHost host, String title, String message) {
		this.host = host;
		this.title = title;
		this.message = message;
	}

	@Override
	public void onError(Exception e) {
		// A null message falls back to toString(), which then names the exception class.
		String reason = e.getMessage() != null ? e.getMessage() : e.toString();
		Alerts.showError(host.getContext(), title, message + "\n" + reason);
	}
}
