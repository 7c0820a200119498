/*
 * Checked exception carrying an ErrorInfo status. Every constructor funnels into the last one,
 * which takes the message from the status and keeps the status for getStatus.
 */
package lorrevel.musictrans.billing;

public class StoreException extends Exception{
	ErrorInfo status;

	public StoreException(int errorCode, String errorMsg) {
		this(new ErrorInfo(errorCode, errorMsg));
	}

	public StoreException(int errorCode, String errorMsg, Exception cause) {
		this(new ErrorInfo(errorCode, errorMsg), cause);
	}

	public StoreException(ErrorInfo status) {
		this(status, null);
	}

	public StoreException(ErrorInfo status, Exception cause) {
		super(status.getMessage(), cause);
		this.status = status;
	}

	public ErrorInfo getStatus(){
		return status;
	}

}
