/*
 * Obtains a license for this device, serving it from private shared preferences while fresh and
 * otherwise logging in to the license service. getLicense reads the cache first. On a miss it
 * calls login with the stored device code, parses the reply through LicenseParser and saves every
 * field together with a new expiry time. clearCache wipes those preferences, and checkUpdate asks
 * the same service whether a newer build exists.
 */
package lorrevel.musictrans.licensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;

import lorrevel.privcore.Alerts;

public class LicenseManager {
	
	private static final String PREFS_NAME = "lorrevel.musictrans.licensing";
	/**
	 * Cached licenses stay fresh for 15*60*1000 = 900000 ms, fifteen minutes after a successful
	 * login.
	 */
	private static final long VALIDITY_MS  = 15*60*1000L;
	/**
	 * The service base can be replaced through the lorrevel.api.url system property.
	 */
	private static final String API_URL = System.getProperty("lorrevel.api.url", "http://api.vendor.example/");
	private static final String LOGIN_PATH = "services/login.php?login={uids}&deviceCode={deviceCode}&device={deviceName}&platform=Android&version={platformVersion}&appVersion={appVersion}&seed={seed}";
	private static final String UPDATE_PATH = "services/checkUpdate.php?version={version}&platform=A";
	private Context context;
	private String seed;
	
	public LicenseManager(Context context, String seed) {
		this.context = context;
		this.seed = seed;
	}

	/**
	 * Returns null when no "valid" expiry was ever saved, or when STILL_VALID is asked and the
	 * current time is past that expiry.
	 */
	private LicenseResponse readCache(SharedPreferences prefs, CacheMode cacheMode) {
		LicenseResponse response = null;
		if (prefs.contains("valid")) {
			long valid = prefs.getLong("valid", 0L);
			// LAST_SAVED accepts an expired cache as a fallback
			if (cacheMode != CacheMode.STILL_VALID || System.currentTimeMillis() <= valid) {
				response = new LicenseResponse();
				response.setDeviceCode(prefs.getString("deviceCode", null));
				response.setMask(prefs.getLong("mask", 0L));
				response.setToken(prefs.getString("token", null));
				response.setTrial(prefs.getBoolean("isTrial", false));
				response.setHoursLeft(prefs.getInt("hoursLeft", 0));
			}
		} 
		return response;
	}

	private LicenseResponse login(String deviceCode) throws IOException, JSONException, LicenseException {
		JsonResponseParser parser = new LicenseParser(this);
		String version = appVersion(context);
		// Only the device name and platform version are URL-encoded. A null device code becomes an
		// empty value.
		String path = LOGIN_PATH
				.replace("{uids}", Alerts.getUids(context))
				.replace("{deviceCode}", (deviceCode == null ? "" : deviceCode))
				.replace("{deviceName}", URLEncoder.encode(deviceName(), "UTF-8"))
				.replace("{platformVersion}", URLEncoder.encode(platformVersion(), "UTF-8"))
				.replace("{appVersion}", version)
				.replace("{seed}", seed);
		return (LicenseResponse)parser.fetch(API_URL + path);
	}
	
	public static void clearCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		// Removing every key also drops the device code, so the next login sends an empty one.
		e.clear();
		e.commit();
	}

	public static Boolean checkUpdate(Context context) throws IOException, JSONException, LicenseException {
		String path = UPDATE_PATH.replace("{version}", appVersion(context));
		return (Boolean)new UpdateParser().fetch(API_URL + path);
	}
	
	@SuppressLint("DefaultLocale")
	private String deviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The manufacturer is dropped when the model already contains it, ignoring case, so the
		// name does not repeat it.
		if (model.toLowerCase().contains(manufacturer.toLowerCase()))
			manufacturer = "";
		return (manufacturer + " " + model).trim();
	}

	private String platformVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	private static String appVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// "unknown" is sent as the version when the package cannot be found.
			return "unknown";
		}
		return String.valueOf(info.versionCode);
	}
		
	public LicenseResponse getLicense() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		LicenseResponse response = readCache(prefs, CacheMode.STILL_VALID);
		if (response == null) {
			// The device code outlives cache expiry, so a new login reuses the code the service
			// returned before.
			String deviceCode = prefs.getString("deviceCode", null);
			try {
				response = login(deviceCode);

				Editor e = prefs.edit();
				e.putString("deviceCode", response.getDeviceCode());
				e.putLong("mask", response.getMask());
				e.putString("token", response.getToken());
				// Expiry is now plus fifteen minutes, and within that window getLicense makes no
				// network call.
				e.putLong("valid", System.currentTimeMillis() + VALIDITY_MS);
				e.putBoolean("isTrial", response.isTrial());
				e.putInt("hoursLeft", response.getHoursLeft());
				e.commit();

			} catch (IOException e) {
				// A network failure falls back to the last saved license even if it has expired,
				// or to null if none was ever saved.
				response = readCache(prefs, CacheMode.LAST_SAVED);
			} catch (Exception e) {
				// Parse errors and license errors from the service give null and leave the old
				// cache untouched.
				e.printStackTrace();
				response = null;
			} 
		}
		return response;
	}

}
