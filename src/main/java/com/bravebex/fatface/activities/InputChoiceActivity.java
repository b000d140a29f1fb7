package com.bravebex.fatface.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.bravebex.fatface.R;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Choice of the picture: from the camera or from the gallery; then the face is detected in it.
 */
public class InputChoiceActivity extends Activity implements View.OnClickListener {
    /**
     * Tells onActivityResult whether the picture came from the camera screen or from the gallery.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;

    private Button cameraButton;
    private Button galleryButton;

    /**
     * Picture to detect the face in
     */
    String imagePath;

    /**
     * Screen size, which the face is cropped and rendered at
     */
    int targetWidth;
    int targetHeight;

    Dialog progressDialog;

    /**
     * Set while a face detection runs, released by unlock()
     */
    private boolean locked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_choice_activity);

        Display display = getWindowManager().getDefaultDisplay();
        targetWidth = display.getWidth();
        targetHeight = display.getHeight();

        cameraButton = (Button) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        galleryButton = (Button) findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While a detection runs, clicks are ignored, so a second picture cannot start another
        // FaceDetectTask over imagePath.
        if (locked) {
            return;
        }
        if (view.getId() == cameraButton.getId()) {
            startActivityForResult(new Intent(this, CameraActivity.class), CAMERA_REQUEST);
        } else if (view.getId() == galleryButton.getId()) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves nothing to detect, and the lock stays released.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // The camera screen writes its shot to this fixed path rather than returning it in the
            // intent; each shot replaces the last.
            imagePath = StoragePaths.workPath + "camera.png";
        } else {
            imagePath = getPickedPath(data.getData());
        }

        // Detect the face
        locked = true;
        progressDialog = DialogFactory.createFaceDetectionDialog(this);
        progressDialog.show();
        new FaceDetectTask(this).execute();
    }

    /**
     * File path of a picked picture: a file URI's own path, or the media store's file.
     */
    private String getPickedPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
        // Without a media store cursor the URI's own path is taken as the file, as for a file URI.
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        // Closed before returning, so the cursor is not left open on each pick.
        cursor.close();
        return path;
    }

    /**
     * Lets the next picture be detected
     */
    void unlock() {
        locked = false;
    }
}
