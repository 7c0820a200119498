/*
 * Background task for work that yields no value: compute runs performWork and returns null, and
 * the result step then calls onComplete.
 */
package lorrevel.privcore;

public abstract class SimpleBackgroundTask extends BaseBackgroundTask {

	public abstract void performWork();
	
	@Override
	public Object compute() {
		return runStep();
	}
	
	@Override
	public void onResult(Object result) {
		handleResult((Void) result);
	}

	public final Void runStep() {
		performWork();
		return null;
	}
	
	public final void handleResult(Void r) {
		onComplete();
	}

	public void onComplete() {}
}
