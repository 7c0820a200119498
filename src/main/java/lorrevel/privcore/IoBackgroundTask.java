/*
 * Adapts an I/O step to the compute and onResult pair: compute runs performIo and yields null, and
 * onResult, given that null, calls onComplete.
 */
package lorrevel.privcore;

import java.io.IOException;

public abstract class IoBackgroundTask extends NamedTask {

	public abstract void performIo() throws IOException;
	
	@Override
	public void onResult(Object result) {
		handleResult((Void) result);
	}

	public final Void runIo() throws IOException {
		performIo();
		return null;
	}
	
	@Override
	public Object compute() throws IOException {
		return runIo();
	}
	
	public final void handleResult(Void r) {
		onComplete();
	}

	public void onComplete() {}

	public IoBackgroundTask(TaskHost host, String title,
			String message) {
		super(host, title, message);
	}
}
