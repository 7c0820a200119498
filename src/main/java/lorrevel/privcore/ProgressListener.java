/*
 * Callbacks around a transfer: onStart, then onProgress with current and total as it runs, then
 * onEnd; the listener may also choose the buffer size.
 */
package lorrevel.privcore;

/**
 * Follows a copy, download or unzip. Amounts are in bytes, or in entries for an unzip whose sizes
 * are unknown.
 */
public interface ProgressListener {

	void onStart();

	/**
	 * Returns true to stop the transfer where the caller allows it.
	 */
	boolean onProgress(int current, int total);

	/**
	 * The buffer size to use for a transfer of total; zero or less takes the default.
	 */
	int getBufferSize(int total);

	void onEnd();
}
