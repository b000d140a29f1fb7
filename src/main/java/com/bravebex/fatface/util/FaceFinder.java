/*
 * Runs the platform face detector on a bitmap and picks the detected face closest to the image
 * center. detectFaces must run first: it stores the center, the face array and the count that
 * findNearestFace reads, and each later call overwrites them. Detection runs on an RGB_565 copy,
 * the format FaceDetector needs, and that copy is recycled afterwards.
 */
package com.bravebex.fatface.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;

import com.bravebex.fatface.errors.FaceNotFoundException;

/**
 * Face detection helper class.
 * 
 */
public final class FaceFinder {

	private int centerX;

	private int centerY;

	private FaceDetector detector;

	private FaceDetector.Face[] faces;

	private int faceCount;

	public static PointF getFaceMidPoint(final FaceDetector.Face face) {
		final PointF pt = new PointF();
		face.getMidPoint(pt);
		return pt;
	}

	/**
	 * Find the detected face nearest to the bitmap center.
	 * 
	 * @return the Face object
	 * @throws FaceNotFoundException
	 *             if no face was detected
	 */
	public final FaceDetector.Face findNearestFace()
			throws FaceNotFoundException {
		if (faceCount > 0) {
			FaceDetector.Face nearestFace = faces[0];
			final PointF point = new PointF();
			faces[0].getMidPoint(point);
			for (int i = 1; i < faceCount; i++) {
				final PointF faceMidPoint = new PointF();
				faces[i].getMidPoint(faceMidPoint);
				// A face replaces the current choice only if nearer on both axes; with center
				// (100,100) and current midpoint (130,90), a face at (110,80) loses, its y gap 20
				// exceeding 10.
				if (Math.abs(faceMidPoint.x - centerX) < Math
						.abs(point.x - centerX)
						&& Math.abs(faceMidPoint.y - centerY) < Math
								.abs(point.y - centerY)) {
					nearestFace = faces[i];
					faces[i].getMidPoint(point);
				}
			}
			return nearestFace;
		}
		throw new FaceNotFoundException();
	}

	public final void detectFaces(final Bitmap src) {
		final Bitmap bitmap = src.copy(Bitmap.Config.RGB_565, false);
		centerX = bitmap.getWidth() / 2;
		centerY = bitmap.getHeight() / 2;
		try {
			// At most five faces are found.
			faces = new FaceDetector.Face[5];
			detector = new FaceDetector(bitmap.getWidth(),
					bitmap.getHeight(), 5);
			faceCount = detector.findFaces(bitmap, faces);
		} catch (final OutOfMemoryError oom) {
			Log.e("FatBooth",
					"We have no memory to run face detection. Return no face detected.",
					oom);
			// A memory failure, like an unrun detection, makes findNearestFace throw
			// FaceNotFoundException.
			faceCount = 0;
		} finally {
			bitmap.recycle();
		}
	}
}
