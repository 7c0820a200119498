/*
 * Base for the answers of a confirm dialog, so a subclass overrides only the answers it reacts to.
 */
package lorrevel.core;

/**
 * Answers of a question dialog. Each answer does nothing unless overridden.
 */
public abstract class DialogCallback {

	public void onAccept() {
	}

	public void onCancel() {
	}

	/**
	 * Runs after onAccept when the dialog also ends its screen.
	 */
	public void onFinish() {
	}
}
