package lorrevel.musictrans;

import android.content.Intent;

import lorrevel.core.DialogCallback;

class ImportCallback extends DialogCallback {
	final ProjectsActivity activity;
	
	ImportCallback(ProjectsActivity paramProjectsActivity)
	{
		activity = paramProjectsActivity;
	}
	
	@Override
	public void onAccept()
	{
		Intent local = new Intent();
		// Legacy devices are offered only MP3 files. Other devices can pick any audio type.
		if (SettingsMenu.isLegacyDevice()) {
			local.setType("audio/mpeg");
		} else {
			local.setType("audio/*");
		}
		local.setAction("android.intent.action.GET_CONTENT");
		// The picked file comes back to the activity under request code 1.
		this.activity.startActivityForResult(Intent.createChooser(local, this.activity.getString(R.string.select_audio_file)), 1);
	}
}
