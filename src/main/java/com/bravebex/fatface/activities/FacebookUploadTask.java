package com.bravebex.fatface.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Facebook upload task
 */
final class FacebookUploadTask extends AsyncTask {
    /**
     * Activity
     */
    private FacebookShareActivity activity;

    /**
     * Constructor
     *
     * @param activity Facebook share activity
     */
    FacebookUploadTask(FacebookShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Upload the photo
     * @return Facebook response
     */
    private String uploadPhoto() {
        // This returns null on any load or upload failure, for which onPostExecute shows an
        // error.
        Bitmap photo;
        Bitmap scaledPhoto;
        ByteArrayOutputStream buffer;
        byte[] data;
        Bundle params;
        String response;

        response = null;

        try {
            // Check whether we selected a rendered photo
            if (SessionStore.getInstance(activity.getApplicationContext()).getMode().equals("rendered")) {
                // Load rendered photo
                photo = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(activity.getApplicationContext()).getPhotoId() + "_r.jpg", 0);
            }
            else {
                // Load original photo
                photo = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(activity.getApplicationContext()).getPhotoId() + "_o.jpg", 0);
            }
            // Limit height to 480 px
            if (photo.getHeight() > 480) {
                // Resize bitmap
                scaledPhoto = BitmapUtils.resize(photo, 480 * photo.getWidth() / photo.getHeight(), 480);
            }
            else {
                // Images up to 480 px high are sent unchanged. Taller ones are scaled to 480 with
                // the aspect kept, e.g. 1200x1600 becomes 360x480.
                scaledPhoto = photo;
            }
            // Convert to byte array
            buffer = new ByteArrayOutputStream();
            // Even rendered JPEG files are re-encoded as PNG; quality 100 has no effect for PNG.
            scaledPhoto.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            data = buffer.toByteArray();

            // Create data object
            params = new Bundle();
            // Add message and payload
            params.putString("message", activity.messageField.getText().toString());
            // The "source" key carries the image bytes for the me/photos POST.
            params.putByteArray("source", data);
            // Upload
            response = activity.facebook.request("me/photos", params, "POST");
        }
        catch (MalformedURLException murle) {
            // Unable to upload photo
        }
        catch (IOException ioe) {
            // Upload failed
        }
        catch (FaceLoadException fle) {
            // Unable to load file : pointless to make app crash
        }

        return response;
    }

    /**
     * Background processing
     * @param params Parameters
     * @return Facebook response
     */
    protected final Object doInBackground(Object... params) {
        // Return response
        return uploadPhoto();
    }

    /**
     * Post execute
     *
     * @param output Output
     */
    protected final void onPostExecute(Object output) {
        // Dismiss dialog
        activity.progressDialog.dismiss();

        if (output == null) {
            // Nothing was shared: the user stays on the screen to try again
            DialogFactory.createMessageDialog(activity, activity.getString(R.string.error_share)).show();
        }
        else {
            // Get out of current activity
            activity.finish();
        }
    }
}
