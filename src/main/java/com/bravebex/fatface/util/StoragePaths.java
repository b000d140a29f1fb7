package com.bravebex.fatface.util;

import android.os.Environment;

/**
 * Folders of the app on external storage; each path ends with a slash so that a file name can be
 * appended to it.
 */
public final class StoragePaths {
	/** Root folder of the app, kept out of the media scanner. */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/FatFace/";

	/** Work images of the photo in progress: camera.png and start.png. */
	public static final String workPath = BASE_PATH + "work/";

	/** Full-size photos, name_r.jpg (rendered) and name_o.jpg (original). */
	public static final String photoDir = BASE_PATH + "photos/";

	/** Thumbnails of the photos, under the same names. */
	public static final String thumbDir = BASE_PATH + "thumbs/";

	/** Saved photos, in the public pictures folder where the gallery lists them. */
	public static final String exportDir = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/FatFace/";

	/** Publisher id handed to AdManager. */
	public static final String adPublisherId = "YOUR_ADMOB_PUBLISHER_ID";
}
