/*
 * Sends an error report to the store server on a background thread: AsyncTask's execute runs
 * doInBackground, which forwards to sendReport to build a text trace of the stored throwable and
 * post it with the stored email as form fields.
 */
package lorrevel.musictrans.billing;

import android.os.AsyncTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import lorrevel.privcore.NetUtils;

class ErrorReportTask extends AsyncTask {
	private final Throwable error;
	private final String email;

	ErrorReportTask(Throwable error, String email) {
		this.error = error;
		this.email = email;
	}

	protected Void sendReport(Void... params) {
		try {
			StringWriter stackTrace = new StringWriter();
			PrintWriter out = new PrintWriter(stackTrace);

			// The cause's stack trace is printed when one exists, so a wrapped failure is reported
			// by its underlying error, while the header line still names the outer throwable.
			Throwable cause = error.getCause();
			if (cause != null) {
				cause.printStackTrace(out);
			} else {
				error.printStackTrace(out);
			}
			String trace = "Exception:" + error + "\nMessage: " + error.getMessage() + "\n" + stackTrace.toString();
			String url = System.getProperty("lorrevel.store.url", "http://store.example") + "/services/postError.php?app={app}".replace("{app}", "musictrans");
			Map<String, String> data = new HashMap<>();
			data.put("trace", trace);
			data.put("email", email);
			NetUtils.post(url, null, data);
		} catch (Exception e) {
			error.printStackTrace();
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendReport((Void[]) params);
	}

}
