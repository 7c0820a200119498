/*
 * Checked error carrying a message, such as the service's license error text.
 */
package lorrevel.musictrans.licensing;

public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
