package lorrevel.musictrans;

public abstract interface ProgressCallback {

	/**
	 * Takes a done amount and a total. Returns false once an abort is pending.
	 */
	public abstract boolean onProgress(long paramLong1, long paramLong2);
	
	public abstract void onStart();
	public abstract void onEnd();
}
