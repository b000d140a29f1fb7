package com.bravebex.fatface.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravebex.fatface.R;

/**
 * Camera screen: preview, shoot, then retake or accept the picture.
 */
public class CameraActivity extends Activity implements View.OnClickListener {
    /**
     * Null until the camera is opened, and again when opening fails; the shoot button checks for
     * that.
     */
    Camera camera;

    /**
     * True while the camera shows a preview; retake sets it again after a picture stops it.
     */
    boolean previewRunning = false;

    /**
     * Height of the preview, the screen height; the preview is 4:3
     */
    int previewHeight;

    CameraErrorCallback errorCallback;

    /**
     * Width the picture is resized to before it is turned upright
     */
    int targetWidth;

    Button shootButton;
    Button retakeButton;
    Button acceptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // switch to full screen activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activity);

        Display display = getWindowManager().getDefaultDisplay();
        previewHeight = display.getHeight();
        // The picture is resized to this width and then turned upright: a 640x480 shot on a
        // 720-wide screen comes out 540x720.
        targetWidth = display.getWidth();
        errorCallback = new CameraErrorCallback(this);

        // Preview with the overlay on top of it
        FrameLayout frame = (FrameLayout) findViewById(R.id.cameraFrame);
        // Added first so the overlay added after it draws on top; the tests find the preview as
        // child 0.
        frame.addView(new CameraPreview(this, this));
        frame.addView(new CameraOverlayView(this, this));

        shootButton = (Button) findViewById(R.id.shootButton);
        shootButton.setOnClickListener(this);
        retakeButton = (Button) findViewById(R.id.retakeButton);
        retakeButton.setOnClickListener(this);
        acceptButton = (Button) findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == shootButton.getId()) {
            // The camera is null when it could not be opened; its error is shown already
            if (camera != null) {
                camera.takePicture(null, null, new PictureSaveCallback(this));
            }
        } else if (view.getId() == retakeButton.getId()) {
            // Taking a picture stops the preview, so retake restarts it and leaves only the shoot
            // button shown.
            camera.startPreview();
            previewRunning = true;
            shootButton.setVisibility(View.VISIBLE);
            retakeButton.setVisibility(View.INVISIBLE);
            acceptButton.setVisibility(View.INVISIBLE);
        } else if (view.getId() == acceptButton.getId()) {
            new CameraSaveTask(this).execute();
        }
    }
}
