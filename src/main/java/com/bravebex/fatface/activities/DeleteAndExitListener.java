package com.bravebex.fatface.activities;

import android.content.DialogInterface;

import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Dialog button handler that removes the current session's rendered and original images from both
 * the photo and thumbnail directories, then closes the result screen.
 */
final class DeleteAndExitListener implements DialogInterface.OnClickListener {

	private ResultActivity activity;

	DeleteAndExitListener(ResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The session id is read afresh for each path, so all four names share the same id prefix;
		// "_r" and "_o" mark the rendered and original files.
		FileUtils.deleteFile(StoragePaths.photoDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
				+ "_r.jpg");
		FileUtils.deleteFile(StoragePaths.photoDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
				+ "_o.jpg");
		FileUtils.deleteFile(StoragePaths.thumbDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
				+ "_r.jpg");
		FileUtils.deleteFile(StoragePaths.thumbDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
				+ "_o.jpg");
		// Finishing comes after the deletes so the activity's context is still live while the
		// session id is read.
		this.activity.finish();
	}
}
