/*
 * Pairs a billing error code with its message; only the message has a public getter.
 */
package lorrevel.musictrans.billing;

public class ErrorInfo {
	final int code;
	final String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
