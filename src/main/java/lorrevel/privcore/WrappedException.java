/*
 * Checked exception carrying a message together with the cause it wraps.
 */
package lorrevel.privcore;

public class WrappedException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public WrappedException(String detailMessage, Throwable ex) {
		super(detailMessage, ex);
	}
}
