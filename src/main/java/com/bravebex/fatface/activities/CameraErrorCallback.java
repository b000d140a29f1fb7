package com.bravebex.fatface.activities;

import android.hardware.Camera;

import com.bravebex.fatface.util.DialogFactory;

/**
 * Error callback for the camera
 */
final class CameraErrorCallback implements Camera.ErrorCallback {
    /**
     * Activity
     */
    private CameraActivity activity;

    /**
     * Constructor
     *
     * @param activity Camera activity
     */
    CameraErrorCallback(CameraActivity activity) {
        // The error is shown only as its raw number in the message.
        this.activity = activity;
    }

    /**
     * Error callback
     *
     * @param error Error number
     * @param camera Camera
     */
    public final void onError(int error, Camera camera) {
        // Create error message
        DialogFactory.createMessageDialog(activity, "Camera error number " + error).show();
    }
}
