/*
 * Dialog button handler that copies the session's current image from the photo directory into the
 * export directory, then hands the exported path to FileScanner as "image/jpeg". SessionStore's
 * mode picks the file: mode "rendered" selects the "_r.jpg" copy, and any other mode selects the
 * "_o.jpg" one.
 */
package com.bravebex.fatface.activities;

import android.content.DialogInterface;

import com.bravebex.fatface.util.FileScanner;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;

final class ExportListener implements DialogInterface.OnClickListener {

	private ResultActivity activity;

	ExportListener(ResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File exportFolder = new File(StoragePaths.exportDir);

		// Creates the export folder, including missing parent folders, before copying, so the copy
		// has a destination.
		if (!exportFolder.isDirectory()) {
			exportFolder.mkdirs();
		}

		if (SessionStore.getInstance(this.activity.getApplicationContext()).getMode().equals("rendered")) {
			FileUtils.copyFile(SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId() + "_r.jpg",
					StoragePaths.photoDir, StoragePaths.exportDir);
			// The scan uses the exported path, not the photo-directory source, so it must name the
			// same file the copy just wrote.
			new FileScanner(this.activity, StoragePaths.exportDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
					+ "_r.jpg", "image/jpeg");
		} else {
			FileUtils.copyFile(SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId() + "_o.jpg", StoragePaths.photoDir,
					StoragePaths.exportDir);
			new FileScanner(this.activity, StoragePaths.exportDir + SessionStore.getInstance(this.activity.getApplicationContext()).getPhotoId()
					+ "_o.jpg", "image/jpeg");
		}
	}
}
