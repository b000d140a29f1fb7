/*
 * Holds one lazily created, process-wide object that keeps a shared FaceInfo cache and a Facebook
 * connector, and answers app version and locale queries through the stored context. Device model
 * and OS version come straight from the build constants and need no instance. The photo list is
 * built from the photo directory on each call and padded with bundled images, so callers always
 * get at least four thumbnails.
 */
package com.bravebex.fatface.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.android.Facebook;
import com.bravebex.fatface.R;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.model.Thumb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Global application state.
 * 
 */
public final class AppContext {
	/**
	 * Null until the first getInstance call creates it.
	 */
	private static AppContext instance = null;

	public static String getDeviceModel() {
		return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	private FaceInfo cache;

	private Facebook facebookConnector;

	private Context context;

	/**
	 * The context passed on the first getInstance call is kept for the life of the process.
	 */
	private AppContext(final Context context) {
		this.context = context;
		cache = new FaceInfo();
	}

	public final String getAppVersion() {
		String version = "";
		final PackageManager manager = context.getPackageManager();
		try {
			// If the package lookup fails, the empty string is returned.
			version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public final Facebook getFacebookConnector() {
		return facebookConnector;
	}

	/**
	 * 
	 * @return the cache
	 */
	public final FaceInfo getCache() {
		return cache;
	}

	public final String getLocale() {
		return context.getResources().getConfiguration().locale.toString();
	}

	/**
	 * Returns Thumb objects in a raw list. A photo counts only when its original sorts directly
	 * before its processed file, e.g. "abc_o.jpg" then "abc_r.jpg" ('o' sorts before 'r').
	 */
	public final ArrayList getPhotoList() {
		final ArrayList<Thumb> photoList = new ArrayList<Thumb>();
		// list() gives null when the directory is missing or unreadable, and both null checks then
		// skip to the default images.
		String[] fileList = new File(StoragePaths.photoDir).list();
		if (fileList != null) {
			Arrays.sort(fileList);
		}
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].endsWith("_r.jpg")) {
					// Strips the six characters of "_r.jpg", so "abc_r.jpg" gives "abc".
					String photoName = fileList[i].substring(0,
							(fileList[i].length() - 6));
					if (i > 0 && fileList[i - 1].equals(photoName + "_o.jpg")) {
						final File original = new File(StoragePaths.photoDir
								+ fileList[i - 1]);
						final File processed = new File(StoragePaths.photoDir
								+ fileList[i]);
						// Pairs where either file is empty are skipped.
						if (original.length() > 0 && processed.length() > 0) {
							// Each pair adds two thumbs with the same name, flagged false then
							// true, so the list size stays even.
							photoList.add(new Thumb(photoName, false));
							photoList.add(new Thumb(photoName, true));
						}
					}
				}
			}
		}
		// No usable pair: four bundled images, each named "-1".
		if (photoList.size() == 0) {
			photoList.add(new Thumb("-1", FileUtils
					.drawableToBitmap(context.getResources().getDrawable(
							R.drawable.home_default_1))));
			photoList.add(new Thumb("-1", FileUtils
					.drawableToBitmap(context.getResources().getDrawable(
							R.drawable.home_default_2))));
			photoList.add(new Thumb("-1", FileUtils
					.drawableToBitmap(context.getResources().getDrawable(
							R.drawable.home_default_3))));
			photoList.add(new Thumb("-1", FileUtils
					.drawableToBitmap(context.getResources().getDrawable(
							R.drawable.home_default_4))));
		} else {
			// Exactly one pair: two defaults are inserted at the front, giving [default_4,
			// default_3, pair, pair]; three or more pairs are left unpadded.
			if (photoList.size() == 2) {
				photoList.add(0, new Thumb("-1", FileUtils
						.drawableToBitmap(context.getResources().getDrawable(
								R.drawable.home_default_3))));
				photoList.add(0, new Thumb("-1", FileUtils
						.drawableToBitmap(context.getResources().getDrawable(
								R.drawable.home_default_4))));
			}
		}
		return photoList;
	}

	/**
	 * Get global instance.
	 * 
	 * @param context
	 *            the context
	 * @return the instance
	 */
	public static AppContext getInstance(final Context context) {
		// Later calls return the same object and ignore their context.
		if (instance == null) {
			instance = new AppContext(context);
		}
		return instance;
	}

	/**
	 * 
	 * @param facebookConnector
	 *            the Facebook connector to set
	 */
	public final void setFacebookConnector(final Facebook facebookConnector) {
		this.facebookConnector = facebookConnector;
	}

}
