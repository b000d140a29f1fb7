/*
 * Crops, scales or rotates a bitmap by a quarter turn, recycling the source once a distinct bitmap
 * is made, so callers must use only the returned one. On null input or when memory runs out, the
 * source comes back unchanged and not recycled.
 */
package com.bravebex.fatface.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

/**
 * Bitmap transformations that recycle the source when a new bitmap is made.
 */
public final class BitmapUtils {

	public static Bitmap crop(final Bitmap src, final int x, final int y,
			final int width, final int height) {
		Bitmap output = src;
		if (src != null) {
			try {
				output = Bitmap.createBitmap(src, x, y, width, height);
				// createBitmap can hand back the source itself, e.g. for a full-size crop, and
				// that must not be recycled.
				if (src != output) {
					src.recycle();
				}
			} catch (final OutOfMemoryError oom) {
				Log.e("FatBooth",
						"We have no memory to crop. Return the original bitmap.",
						oom);
			}
		}
		return output;
	}

	public static Bitmap resize(final Bitmap src, final int width,
			final int height) {
		Bitmap output = src;
		if (src != null) {
			try {
				output = Bitmap.createScaledBitmap(src, width, height, true);
				if (src != output) {
					src.recycle();
				}
			} catch (final OutOfMemoryError oom) {
				Log.e("FatBooth",
						"We have no memory to resize. Return the original bitmap.",
						oom);
			}
		}
		return output;
	}

	public static Bitmap rotate90(final Bitmap src) {
		Bitmap output = src;
		if (src != null) {
			final Matrix matrix = new Matrix();
			// Rotation pivots on the center; createBitmap sizes the output to the rotated bounds,
			// so 200x100 becomes 100x200.
			matrix.setRotate(90, src.getWidth() / 2f, src.getHeight() / 2f);
			try {
				output = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
						src.getHeight(), matrix, true);
				if (src != output) {
					src.recycle();
				}
			} catch (final OutOfMemoryError oom) {
				Log.e("FatBooth",
						"We have no memory to rotate. Return the original bitmap.",
						oom);
			}
		}
		return output;
	}

}
