package com.bravebex.fatface.activities;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.bravebex.fatface.R;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture save callback
 */
final class PictureSaveCallback implements Camera.PictureCallback {
    /**
     * Activity
     */
    private CameraActivity activity;

    /**
     * Default constructor
     */
    PictureSaveCallback(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * Picture taken callback
     * @param data Data
     * @param camera Camera
     */
    public final void onPictureTaken(byte[] data, Camera camera) {
        // Buttons switch to retake/accept first, even if saving then fails.
        Log.d("FatBooth", "onPictureTaken");

        // Show couple of elements
        activity.retakeButton.setVisibility(View.VISIBLE);
        activity.acceptButton.setVisibility(View.VISIBLE);
        activity.shootButton.setVisibility(View.INVISIBLE);

        // Preview is no longer running
        activity.previewRunning = false;

        // A write error is shown, as camera.png may then be missing or stale.
        try {
            // Create directory if needed
            if(!FileUtils.isStorageReadable() || !new File(StoragePaths.workPath).exists()) {
                // A .nomedia file is created with the directory so the work image stays out of the
                // media gallery.
                new File(StoragePaths.workPath).mkdirs();
                FileUtils.createNoMediaFile(StoragePaths.workPath);
            }

            // Write the byte array as a file
            FileOutputStream out = new FileOutputStream(StoragePaths.workPath + "camera.png");
            try {
                out.write(data);
            }
            finally {
                out.close();
            }
        }
        catch (FileNotFoundException e) {
            DialogFactory.createMessageDialog(activity, activity.getString(R.string.error_write_sd_card)).show();
        }
        catch (IOException e) {
            DialogFactory.createMessageDialog(activity, activity.getString(R.string.error_write_sd_card)).show();
        }
    }
}
