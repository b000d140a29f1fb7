package com.bravebex.fatface.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Retry click listener for face detection task
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Face detection task
     */
    private FaceDetectTask task;

    /**
     * Constructor
     *
     * @param task Face detection task
     */
    RetryClickListener(FaceDetectTask task) {
        // This is the fallback when no face is found: a centred crop with face markers at fixed
        // positions.
        this.task = task;
    }

    /**
     * Click
     * @param dialog Dialog
     * @param which Unused
     */
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        int eyeDistance;
        int halfEyeDistance;

        try {
            // Crop manually (get supported ratio which covers most of current image)
            int x, y, width, height;
            // The largest centred region with the target aspect ratio is chosen. For example, a
            // 1000x800 image with a 480x800 target: width = 800*480/800 = 480, x = 260.
            if (task.bitmap.getWidth() >= task.bitmap.getHeight()) {
                height = task.bitmap.getHeight();
                width = (task.bitmap.getHeight() * task.activity.targetWidth) / task.activity.targetHeight;
                x = task.bitmap.getWidth() / 2 - width / 2;
                y = 0;

                // The crop is clamped when the ratio-derived side overflows the image; the other
                // side is then recomputed from the width.
                if (width > task.bitmap.getWidth()) {
                    width = task.bitmap.getWidth();
                    height = (task.bitmap.getWidth() * task.activity.targetHeight) / task.activity.targetWidth;
                    y = task.bitmap.getHeight() / 2 - height / 2;
                    x = 0;
                }
            } else {
                width = task.bitmap.getWidth();
                height = (task.bitmap.getWidth() * task.activity.targetHeight) / task.activity.targetWidth;
                y = task.bitmap.getHeight() / 2 - height / 2;
                x = 0;

                if (height > task.bitmap.getHeight()) {
                    height = task.bitmap.getHeight();
                    width = (task.bitmap.getHeight() * task.activity.targetWidth) / task.activity.targetHeight;
                    x = task.bitmap.getWidth() / 2 - width / 2;
                    y = 0;
                }
            }
            task.bitmap = BitmapUtils.crop(task.bitmap, x, y, width, height);

            // Resize to needed dimensions
            task.bitmap = BitmapUtils.resize(task.bitmap, task.activity.targetWidth, task.activity.targetHeight);

            // This saves over the same start.png written by the detection path. The bitmap is then
            // recycled to free memory.
            FileUtils.saveBitmap(task.bitmap, StoragePaths.workPath, "start.png", Bitmap.CompressFormat.PNG, 100);
            task.bitmap.recycle();
            task.bitmap = null;

            // Get face info
            FaceInfo faceInfo = AppContext.getInstance(task.activity.getApplicationContext()).getCache();

            // The eye distance is one fifth of the width, e.g. 96 for a width of 480. The eyes sit
            // at a third of the height; the mouth is one eye distance lower and the chin two.
            eyeDistance = task.activity.targetWidth / 5;
            halfEyeDistance = eyeDistance / 2;

            // Store data in cache
            faceInfo.setEyeDistance(eyeDistance);
            faceInfo.setLeftEye(new Point(task.activity.targetWidth / 2 - halfEyeDistance, task.activity.targetHeight / 3));
            faceInfo.setRightEye(new Point(task.activity.targetWidth / 2 + halfEyeDistance, task.activity.targetHeight / 3));
            faceInfo.setMouth(new Point(task.activity.targetWidth / 2, task.activity.targetHeight / 3 + eyeDistance));
            faceInfo.setChin(new Point(task.activity.targetWidth / 2, task.activity.targetHeight / 3 + (eyeDistance * 2)));

            // Create activity intent
            intent = new Intent(task.activity, PlaceMarkersActivity.class);
            // Start activity
            task.activity.startActivity(intent);
        } catch (FaceSaveException fse) {
            // A save failure shows the SD write error but still falls through to cancel the
            // dialog.
            DialogFactory.createMessageDialog(task.activity, task.activity.getString(R.string.error_write_sd_card)).show();
        }

        // Close dialog
        dialog.cancel();
    }
}
