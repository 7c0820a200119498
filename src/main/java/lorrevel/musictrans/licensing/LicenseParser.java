/*
 * Turns a login reply into a LicenseResponse, or throws LicenseException with the service's text
 * when the reply has an "error" key.
 */
package lorrevel.musictrans.licensing;

import org.json.JSONException;
import org.json.JSONObject;

class LicenseParser extends JsonResponseParser {
	final LicenseManager owner;

	LicenseParser(LicenseManager owner) {
		this.owner = owner;
	}

	@Override
	public Object parseObject(JSONObject object) throws JSONException, LicenseException {
		return parseLicense(object);
	}
	
	public LicenseResponse parseLicense(JSONObject object) throws JSONException, LicenseException {
		if (object.has("error")) {
			throw new LicenseException(object.getString("error"));
		}
		LicenseResponse license = new LicenseResponse();
		// deviceCode, mask and token are required and throw JSONException if absent, while isTrial
		// and hoursLeft default to false and 0.
		license.setDeviceCode(object.getString("deviceCode"));
		license.setMask(object.getLong("mask"));
		license.setToken(object.getString("token"));
		license.setTrial(object.optBoolean("isTrial", false));
		license.setHoursLeft(object.optInt("hoursLeft", 0));
		return license;
	}
}
