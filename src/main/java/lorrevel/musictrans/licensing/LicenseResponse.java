/*
 * Holds one license result: device code, token, mask, trial flag and hours left. LicenseParser or
 * the cache fills it, and LicenseManager reads it back when saving to preferences.
 */
package lorrevel.musictrans.licensing;

import java.util.Locale;

public class LicenseResponse {
	String deviceCode, token;
	long mask;
	boolean trial;
	int hoursLeft; 
	public String getDeviceCode() {
		return deviceCode;
	}
	public void setHoursLeft(int hours) {
		this.hoursLeft = hours;
	}
	public void setMask(long mask) {
		this.mask = mask;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setTrial(boolean trial) {
		this.trial = trial;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public long getMask() {
		return mask;
	}
	public boolean isTrial() {
		return trial;
	}
	public int getHoursLeft() {
		return hoursLeft;
	}
	@Override
	public String toString() {
		return String.format(Locale.US, "LicenseResponse {deviceCode: %s, token:%s, mask:%s, isTrial:%s, hoursLeft: %d}", 
				deviceCode, token, mask, trial, hoursLeft);
	}
}
