/*
 * Ties the camera's life to this preview surface through the SurfaceHolder callbacks.
 * surfaceCreated opens the camera, sets the activity's error callback and attaches the surface.
 * surfaceChanged restarts the preview, and surfaceDestroyed stops and releases the camera. It
 * shares state only through the activity's camera, previewRunning and previewHeight fields.
 * onLayout gives the view a 4:3 box sized from previewHeight.
 */
package com.bravebex.fatface.activities;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.fatface.util.DialogFactory;

import java.io.IOException;

/**
 * Camera preview
 */
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Camera activity
     */
    private CameraActivity activity;
    /**
     * Holder
     */
    private SurfaceHolder holder;

    /**
     * Constructor
     *
     * @param activity Camera activity
     * @param context Context
     */
    CameraPreview(CameraActivity activity, Context context) {
        super(context);
        this.activity = activity;

        // Registering this object lets the surface events below open the camera, start its preview
        // and release it.
        holder = this.getHolder();
        holder.addCallback(this);

        // Deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Layout change
     */
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width;
        int height;

        if (changed) {
            // Calculate real view size
            height = activity.previewHeight;
            // Width keeps a 4:3 ratio, e.g. previewHeight 480 gives width 640; since height equals
            // previewHeight, t is 0 and b is 480.
            width = 4 * height / 3;

            // Center view vertically
            t = -(height - activity.previewHeight)/2;
            b = t + height;


            // Apply layout
            this.layout(0, t, width, b);
        }
    }

    /**
     * Surface changed
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Check if preview is running
        if (activity.previewRunning) {
            // Stop camera preview
            activity.camera.stopPreview();
        }

        // Start camera preview
        if (activity.camera != null) {
            try {
                // The preview is started again on every surface change, so previewRunning is true
                // only after startPreview returns.
                activity.camera.setPreviewDisplay(this.holder);
                activity.camera.startPreview();
                activity.previewRunning = true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Surface created
     */
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            // Get camera
            activity.camera = Camera.open();
            // Set error callback
            activity.camera.setErrorCallback(activity.errorCallback);

            // Assign camera to preview
            activity.camera.setPreviewDisplay(holder);
        } catch (RuntimeException rte) {
            // Camera.open throws a RuntimeException when the service cannot be reached; camera is
            // nulled so the other callbacks skip it.
            DialogFactory.createMessageDialog(activity, "Fail to connect to camera service - Restart your phone").show();
            activity.camera = null;
        } catch (IOException ioe) {
            // Remove unused reference
            activity.camera.release();
            // The opened camera is released before the reference is dropped, so the device is not
            // left held.
            activity.camera = null;
        }
    }

    /**
     * Surface destroyed
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.camera != null) {
            activity.camera.stopPreview();
            activity.camera.release();
            activity.camera = null;
        }
        // Reset even without a camera, so a later surfaceChanged does not call stopPreview on a
        // released camera.
        activity.previewRunning = false;
    }
}
