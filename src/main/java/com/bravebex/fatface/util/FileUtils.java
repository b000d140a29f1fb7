package com.bravebex.fatface.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceSaveException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File-based utility methods for saving and loading images.
 * 
 */
public final class FileUtils {

	/**
	 * Draws at the drawable's intrinsic size into an RGB_565 bitmap, which has no alpha, so
	 * transparent areas are not kept.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable) {
		final Bitmap.Config config = Bitmap.Config.RGB_565;
		final int w = drawable.getIntrinsicWidth();
		final int h = drawable.getIntrinsicHeight();
		final Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Load a Bitmap object from the given file path.
	 * 
	 * @param filePath
	 *            the file path
	 * @param samplingRate
	 *            the sampling rate
	 * @return the loaded Bitmap
	 * @throws FaceLoadException
	 *             if failed to load file
	 */
	public static Bitmap loadBitmap(final String filePath,
			final int samplingRate) throws FaceLoadException {
		// Any failure, including unreadable storage or a missing file, ends in FaceLoadException.
		// decodeStream can still return null for data it cannot decode, and that null is returned.
		if (isStorageReadable()) {
			final File imageFile = new File(filePath);
			try {
				final FileInputStream fs = new FileInputStream(imageFile);
				final BufferedInputStream bs = new BufferedInputStream(fs, 1024);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height; zero or negative keeps
				// full size.
				if (samplingRate > 0) {
					options.inSampleSize = samplingRate;
				}
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				final Bitmap bitmap = BitmapFactory.decodeStream(bs, null,
						options);
				fs.close();
				bs.close();
				return bitmap;
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		throw new FaceLoadException();
	}

	/**
	 * Load bitmap size.
	 * 
	 * @param filePath
	 *            the file path
	 * @return the loaded bitmap size
	 * @throws FaceLoadException
	 *             if failed to load file
	 */
	public static BitmapInfo readImageSize(final String filePath)
			throws FaceLoadException {
		// Decodes only the header, so no pixel memory is allocated; outWidth and outHeight stay -1
		// if the file is not a decodable image.
		if (isStorageReadable()) {
			final File imageFile = new File(filePath);
			try {
				final FileInputStream fs = new FileInputStream(imageFile);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fs, null, options);
				final int width = options.outWidth;
				final int height = options.outHeight;
				fs.close();
				return new BitmapInfo(width, height);
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		throw new FaceLoadException();
	}

	/**
	 * Save a Bitmap to a given file.
	 * 
	 * @param bitmap
	 *            the Bitmap to save
	 * @param folderPath
	 *            the folder path
	 * @param fileName
	 *            the file name
	 * @param format
	 *            the image format
	 * @param quality
	 *            the image quality
	 * @throws FaceSaveException
	 *             if failed to save bitmap
	 */
	public static void saveBitmap(final Bitmap bitmap, final String folderPath,
			final String fileName, final Bitmap.CompressFormat format,
			final int quality) throws FaceSaveException {
		// Writing needs storage mounted read-write; read-only storage throws here.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			throw new FaceSaveException();
		}
		final File folder = new File(folderPath);
		// The .nomedia marker is written only when one of the app folders is first created,
		// keeping its images out of the media scanner.
		if (!folder.isDirectory()) {
			folder.mkdirs();
			if (folderPath.equals(StoragePaths.BASE_PATH)) {
				createNoMediaFile(StoragePaths.BASE_PATH);
			}
			if (folderPath.equals(StoragePaths.photoDir)) {
				createNoMediaFile(StoragePaths.photoDir);
			}
			if (folderPath.equals(StoragePaths.workPath)) {
				createNoMediaFile(StoragePaths.workPath);
			}
		}
		// IO errors after this point are printed and thrown as a failed save.
		try {
			final File imageFile = new File(folder, fileName);
			final FileOutputStream fs = new FileOutputStream(imageFile);
			bitmap.compress(format, quality, fs);
			fs.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			throw new FaceSaveException();
		} catch (final IOException e) {
			e.printStackTrace();
			throw new FaceSaveException();
		}
	}

	/**
	 * Copy a file from a folder to another.
	 * 
	 * @param fileName
	 *            the file name
	 * @param fromPath
	 *            the source path
	 * @param toPath
	 *            the target path
	 */
	public static void copyFile(final String fileName, final String fromPath,
			final String toPath) {
		// Overwrites any existing target file; an IO error returns silently and may leave a
		// partial copy.
		try {
			final File from = new File(fromPath, fileName);
			final File to = new File(toPath, fileName);
			try (final FileInputStream fis = new FileInputStream(from);
					final FileOutputStream fos = new FileOutputStream(to)) {
				byte[] buf = new byte[2048];
				int i = 0;
				while ((i = fis.read(buf)) != -1) {
					fos.write(buf, 0, i);
				}
			}
		} catch (final IOException ioe) {
			return;
		}
	}

	/**
	 * Check if storage is readable.
	 * 
	 * @return true, if storage is readable
	 */
	public static boolean isStorageReadable() {
		boolean mExternalStorageAvailable = false;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Create an empty .nomedia file in the target folder path.
	 * 
	 * @param folderPath
	 *            the folder path
	 */
	public static void createNoMediaFile(final String folderPath) {
		// Creates or truncates an empty file; its presence is what the media scanner checks.
		try {
			final File noMedia = new File(folderPath, ".nomedia");
			final FileWriter fw = new FileWriter(noMedia);
			fw.flush();
			fw.close();
		} catch (final IOException ioe) {
			return;
		}
	}

	/**
	 * Delete a given file.
	 * 
	 * @param filePath
	 *            the file path
	 * @return true, if file deleted
	 */
	public static boolean deleteFile(final String filePath) {
		// False if the file did not exist or could not be removed.
		final boolean result = new File(filePath).delete();
		return result;
	}

}
