/*
 * When the dialog is confirmed, starts importing the given URI through
 * ProjectsActivity.importFile.
 */
package lorrevel.musictrans;

import android.net.Uri;

import lorrevel.core.DialogCallback;

class OpenUriCallback extends DialogCallback {
	final ProjectsActivity activity;

	private final Uri uri;

	OpenUriCallback(ProjectsActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void onAccept()
	{
		this.activity.importFile(this.uri);
	}
}
