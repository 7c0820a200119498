/*
 * Static helpers: one asks the platform codec list whether any decoder accepts MP3, and the other
 * opens the app's own store listing through a market: URI built from the package name.
 */
package lorrevel.musictrans;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

public class SettingsMenu {

	/**
	 * True below API 16 (no MediaCodec) or when the platform has no MP3 decoder: such a device
	 * decodes MP3 with Mp3Loader2.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static boolean isLegacyDevice() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return true;
		// The codec list can only be reached through MediaCodecList from API 16, so the early
		// return above keeps older devices from reaching these calls. Encoders are skipped because
		// only decoding counts.
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (info.isEncoder()) continue;
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_MPEG)) return false;
			}
		}
		return true;
	}

	/**
	 * Opens this app's page in the store.
	 */
	public static void openPurchase(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
