/*
 * Builds store-server URLs by substituting app, SKU, email and transaction id into path templates,
 * then fetches them through NetUtils. Purchase records are checked locally, and errors are
 * reported asynchronously through ErrorReportTask. The base URL comes from the lorrevel.store.url
 * system property, read once when the class loads.
 */
package lorrevel.musictrans.billing;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.privcore.NetUtils;

public class StoreApi {
	public static final String SKU_FULL_VERSION = "full_version";
	public static final String SKU_TEST_PURCHASED = "android.test.purchased";
	private static final String BASE_URL = System.getProperty("lorrevel.store.url", "http://store.example");
	private static final String APP_NAME = "musictrans";
	private static final String USER_CODE_PATH = "/services/getUserCodeGoogle.php?app={app}&sku={sku}&email={email}";
	private static final String REGISTER_PURCHASE_PATH = "/services/registerGooglePurchase.php?app={app}&sku={sku}&email={email}&tx={tx}";
	private static final String REGISTER_CANCEL_PATH = "/services/registerGooglePurchaseCancel.php?app={app}&sku={sku}&email={email}";
	private static final String POST_ERROR_PATH = "/services/postError.php?app={app}";
	private static final String PING_PATH = "/services/ping.php";

	public static boolean enabled = false;

	/**
	 * Returns true if the ping endpoint can be fetched at all; any exception, including a network
	 * failure, yields false.
	 */
	public static Boolean pingServer(){
		try {
			NetUtils.fetchBytesSimple(BASE_URL + PING_PATH);
			return true;
		}catch (Exception e){
		}
		return false;
	}

	public static String fetchUserCode(String email) throws IOException, JSONException {
		// Only the email is URL-encoded before substitution; for example, the email a b@c becomes
		// a+b%40c.
		String url = (BASE_URL+USER_CODE_PATH).replace("{app}", APP_NAME).replace("{email}", URLEncoder.encode(email, "UTF-8")).replace("{sku}", SKU_FULL_VERSION);
		byte[] data = NetUtils.fetchBytesSimple(url);
		// The response is parsed as a JSON object and its code field is returned; a missing field
		// throws JSONException.
		String s = new String(data, "ASCII");
		JSONObject j = new JSONObject(s);
		return j.getString("code");
	}

	public static void cancelPurchase(String email, String user_code) throws IOException {
		String url = (BASE_URL+REGISTER_CANCEL_PATH).replace("{app}", APP_NAME).replace("{email}", URLEncoder.encode(email, "UTF-8")).replace("{sku}", SKU_FULL_VERSION);
		NetUtils.fetchBytesSimple(url);
	}

	public static void verifyPurchase(String email, String user_code, PurchaseRecord pr) {
		try {
			// Either mismatch throws a plain Exception, which the catch rethrows unchanged through
			// sneakyThrow, so callers get a checked exception that the signature does not declare.
			if (!pr.getSku().equals(SKU_FULL_VERSION))	throw new Exception("Invalid SKU " + pr.getSku());
			if (!pr.getPayload().equals(user_code))	throw new Exception("Invalid code " + pr.getPayload() + " expected:" + user_code);
		}catch (Throwable e){
			throw StoreApi.<RuntimeException>sneakyThrow(e);
		}
	}

	public static void reportError(Throwable t, String email) {
		ErrorReportTask task = new ErrorReportTask(t, email);
		task.execute(new Void[0]);

	}

	public static void registerPurchase(String email, String user_code, PurchaseRecord pr) throws IOException {
		String url = (BASE_URL+REGISTER_PURCHASE_PATH).replace("{app}", APP_NAME).replace("{email}", URLEncoder.encode(email, "UTF-8")).replace("{sku}", SKU_FULL_VERSION).replace("{tx}", pr.getTransactionId());
		NetUtils.fetchBytesSimple(url);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Erasure turns this cast into a no-op, so the original throwable is thrown as-is while
		// the compiler treats it as T; the RuntimeException return type lets callers write throw
		// before the call to satisfy flow analysis.
		throw (T) t;
	}

}
