/*
 * Progress hooks for long loads; ProgressReporter's onProgress returns false once an abort is
 * requested.
 */
package lorrevel.musictrans;

public interface ProgressCallback {

	boolean onProgress(long done, long total);
	
	void onStart();
	void onEnd();
}
