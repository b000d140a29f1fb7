package com.bravebex.fatface.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceNotFoundException;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.BitmapInfo;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FaceFinder;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Face detection task for input choice activity
 */
final class FaceDetectTask extends AsyncTask {
    /**
     * Input choice activity
     */
    InputChoiceActivity activity;

    /**
     * Extracted bitmap
     */
    Bitmap bitmap = null;

    /**
     * Constructor
     *
     * @param activity InputChoiceActivity
     */
    FaceDetectTask(InputChoiceActivity activity) {
        // The bitmap field is shared with RetryClickListener, which crops it again when detection
        // fails.
        this.activity = activity;
    }

    /**
     * Background processing
     *
     * @return Result
     */
    private String detectFace() {
        FaceFinder faceFinder;
        String result;
        BitmapInfo bitmapInfo;
        int samplingFactor;
        int scaledWidth;
        FaceDetector.Face nearestFace;
        int eyeDistance;
        int widthLimit;
        int h;
        int x, y, w;
        Bitmap faceBitmap;
        PointF faceStartPoint;
        PointF locScaled;
        int eyeDistanceScaled;

        // Create face finder
        faceFinder = new FaceFinder();

        // The read-error result is the default, so a FaceLoadException leaves it unchanged.
        result = "ExternalStorageReaderException";
        try {
            // Get information on original
            bitmapInfo = FileUtils.readImageSize(activity.imagePath);

            // Calculate sampling factor
            samplingFactor = 0;
            // The sample factor is chosen so the loaded width stays at least twice targetWidth.
            // For example, a width of 3000 with a target of 480 (limit 960) halves to 1500 and
            // doubles the factor once to 2, giving a width of 1500.
            widthLimit = activity.targetWidth * 2;

            if (bitmapInfo.width > widthLimit) {
                scaledWidth = bitmapInfo.width / 2;
                while (scaledWidth >= widthLimit) {
                    if (samplingFactor <= 0) {
                        samplingFactor = 1;
                    }
                    samplingFactor *= 2;
                    scaledWidth = scaledWidth / 2;
                }
            }

            // Load bitmap using sampling factor to avoid out of mem. exception
            bitmap = FileUtils.loadBitmap(activity.imagePath, samplingFactor);

            // Fix bitmap width as it must be a multiple of 2
            if (bitmap.getWidth() % 2 != 0) {
                // FaceDetector needs an even bitmap width, so one column is dropped when the width
                // is odd.
                bitmap = BitmapUtils.resize(bitmap, bitmap.getWidth() - 1, bitmap.getHeight());
            }

            // Find faces
            faceFinder.detectFaces(bitmap);
            nearestFace = faceFinder.findNearestFace();
            eyeDistance = (int) (nearestFace.eyesDistance());

            // Calculate width and height
            w = eyeDistance * 3 + eyeDistance/2;
            // The crop starts at 3.5 by 6 eye distances, then it is fitted to the target ratio and
            // clamped inside the bitmap.
            h = eyeDistance * 6;
            if ((w * activity.targetHeight) / activity.targetWidth > bitmap.getHeight()) {
                w = (h * activity.targetWidth) / activity.targetHeight;
            }
            if (w > bitmap.getWidth()) {
                w = bitmap.getWidth();
            }
            // The height is recomputed from the width so the crop keeps the target aspect ratio.
            h = (w * activity.targetHeight) / activity.targetWidth;
            if (h > bitmap.getHeight()) {
                w = (w * bitmap.getHeight()) / h;
                h = bitmap.getHeight();
            }

            // Calculate X using face location
            x = (int) (FaceFinder.getFaceMidPoint(nearestFace).x - w / 2);

            // Check for mis-located face out of the bitmap
            if (x + w > bitmap.getWidth()) {
                // The crop is shifted back inside the bitmap, right edge first, then clamped at
                // zero.
                x = bitmap.getWidth() - w;
            }
            if (x < 0) {
                x = 0;
            }

            // Calculate Y using face location
            y = (int) (FaceFinder.getFaceMidPoint(nearestFace).y + eyeDistance/2 - h/2);

            // Check for mis-located face out of the bitmap
            if (y + h > bitmap.getHeight()) {
                // The centre sits half an eye distance below the eye midpoint.
                y = bitmap.getHeight() - h;
            }
            if (y < 0) {
                y = 0;
            }

            // Crop bitmap
            faceBitmap = BitmapUtils.crop(bitmap, x, y, w, h);

            // Resize bitmap to target screen size
            faceBitmap = BitmapUtils.resize(faceBitmap, activity.targetWidth, activity.targetHeight);

            // Calculate face start point
            faceStartPoint = FaceFinder.getFaceMidPoint(nearestFace);

            // Update from new X/Y
            faceStartPoint.x -= x;
            // The face point is made relative to the crop, then scaled by targetWidth/w. The crop
            // has the target ratio, so one factor fits both axes.
            faceStartPoint.y -= y;

            // Scale face start point and eye distance (ratio between screen width and w)
            locScaled = new PointF(faceStartPoint.x * ((float) activity.targetWidth / w), faceStartPoint.y * ((float) activity.targetWidth / w));
            // For example, w = 960 with a target of 480 halves an eye distance of 200 to 100.
            eyeDistanceScaled = (int) (((float) activity.targetWidth / w) * eyeDistance);

            // Save new bitmap
            FileUtils.saveBitmap(faceBitmap, StoragePaths.workPath, "start.png", Bitmap.CompressFormat.PNG, 100);
            // The unscaled bitmap is freed and cleared, so the retry path cannot reuse it after a
            // successful save.
            bitmap.recycle();
            bitmap = null;

            // Get face info
            FaceInfo faceInfo = AppContext.getInstance(activity.getApplicationContext()).getCache();

            // Store data in cache
            faceInfo.setEyeDistance(eyeDistanceScaled);
            // Markers match the fallback layout: eyes at ±half the distance, mouth one distance
            // lower, chin two.
            faceInfo.setLeftEye(new Point((int) (locScaled.x - eyeDistanceScaled / 2), (int) locScaled.y));
            faceInfo.setRightEye(new Point((int) (locScaled.x + eyeDistanceScaled / 2), (int) (locScaled.y)));
            faceInfo.setMouth(new Point((int) (locScaled.x), (int) (locScaled.y + eyeDistanceScaled)));
            faceInfo.setChin(new Point((int) (locScaled.x), (int) (locScaled.y + eyeDistanceScaled * 2)));

            // Success is reached only after the image has been saved and the cache filled.
            result = "NoError";

        } catch (FaceLoadException fle) {
            // Keep read error result
        } catch (FaceSaveException fse) {
            result = "ExternalStorageWriterException";
        } catch (FaceNotFoundException fnfe) {
            result = "NoFaceDetectedException";
        }

        // This is one of four fixed strings that onPostExecute matches.
        return result;
    }

    /**
     * Background processing
     *
     * @param params Parameters
     * @return Result
     */
    protected final Object doInBackground(Object... params) {
        // Detect face
        return detectFace();
    }

    /**
     * Post execute
     *
     * @param output Result
     */
    protected final void onPostExecute(Object output) {
        // Any result other than the three error strings is treated as success.
        String r;
        Intent intent;
        AlertDialog.Builder alertBuilder;

        // Get result
        r = (String) output;

        // Check result
        if (r.equals("ExternalStorageReaderException")) {
            // Error : unable to read SD card
            DialogFactory.createMessageDialog(activity, activity.getString(R.string.error_read_sd_card)).show();
        }
        else if (r.equals("ExternalStorageWriterException")) {
            // Error : unable to write to SD card
            DialogFactory.createMessageDialog(activity, activity.getString(R.string.error_write_sd_card)).show();
        }
        else if (r.equals("NoFaceDetectedException")) {
            // Error : no face detected
            // Create alert builder
            alertBuilder = new AlertDialog.Builder(activity);
            // The dialog cannot be cancelled, so the user must choose either cancel or the manual
            // retry.
            alertBuilder.setTitle(R.string.no_faces_detected_title)
                    .setMessage(R.string.no_faces_detected_description)
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(R.string.no_faces_detected_cancel), new DialogCancelListener(this))
                    .setPositiveButton(activity.getString(R.string.no_faces_detected_try), new RetryClickListener(this));

            // Show alert
            alertBuilder.create().show();
        }
        else {
            // Create place markers activity intent
            intent = new Intent(activity, PlaceMarkersActivity.class);
            // Start activity
            activity.startActivity(intent);
        }

        // Dismiss dialog
        activity.progressDialog.dismiss();

        // The progress dialog is dismissed and the activity unlocked on every path, including
        // errors.
        activity.unlock();
    }

}
