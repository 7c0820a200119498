/*
 * When confirmed, opens a system chooser for an audio file; the chosen file comes back to
 * ProjectsActivity under request code 1.
 */
package lorrevel.musictrans;

import android.content.Intent;

import lorrevel.core.DialogCallback;

class ImportCallback extends DialogCallback {
	final ProjectsActivity activity;
	
	ImportCallback(ProjectsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAccept()
	{
		Intent intent = new Intent();
		// Legacy devices are offered only MPEG audio; other devices accept any audio type.
		if (SettingsMenu.isLegacyDevice()) {
			intent.setType("audio/mpeg");
		} else {
			intent.setType("audio/*");
		}
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.activity.startActivityForResult(Intent.createChooser(intent, this.activity.getString(R.string.select_audio_file)), 1);
	}
}
