package com.bravebex.fatface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bravebex.fatface.R;
import com.bravebex.fatface.ShadowFaceDetector;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Picking a picture and detecting the face in it. The host's screen is 320x470, the size
 * start.png gets; the expected crops below are worked out for it.
 */
@RunWith(RobolectricTestRunner.class)
public class InputChoiceActivityTest {
    private InputChoiceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        activity = Robolectric.buildActivity(InputChoiceActivity.class).setup().get();
    }

    /** A picture picked in the gallery is the input and its face detection starts. */
    @Test
    public void galleryPictureStartsDetection() throws Exception {
        File picture = TestSupport.writePicture(new File(Environment.getExternalStorageDirectory(),
                "DCIM/a.jpg"), 640, 480, Bitmap.CompressFormat.JPEG);
        activity.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), activity.imagePath);
        assertTrue(activity.progressDialog.isShowing());
        TestSupport.idle();
        assertFalse(activity.progressDialog.isShowing());
        AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noFace.isShowing());
        assertEquals(activity.getString(R.string.no_faces_detected_title), shadowOf(noFace).getTitle());
    }

    /** The face found in the camera's picture is cropped to the screen and marked. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void foundFaceGivesStartPictureAndMarkers() throws Exception {
        gradient(new File(StoragePaths.workPath, "camera.png"), 640, 960);
        ShadowFaceDetector.faces = new float[][] { { 320, 390, 183 } };
        activity.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        TestSupport.idle();

        // 3.5 eye distances wide (640) at the screen's ratio, half an eye distance below the eyes
        assertCrop(640, 960, 0, 11, 640, 940);
        assertMarkers(115, 189, 205, 189, 160, 280, 160, 371);
    }

    /** With no face, cancel stays; retry crops the middle and sets the fallback markers. */
    @Test
    public void noFaceCancelStaysAndRetryCropsMiddle() throws Exception {
        File picture = gradient(new File(StoragePaths.BASE_PATH, "wide.png"), 1000, 500);
        pick(picture);
        AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
        noFace.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(noFace.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(StoragePaths.workPath, "start.png").exists());

        pick(picture);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertCrop(1000, 500, 330, 0, 340, 500);
        assertMarkers(128, 156, 192, 156, 160, 220, 160, 284);
    }

    /** RetryClickListener: a portrait picture is cropped in its middle at the screen's ratio too. */
    @Test
    public void retryKeepsScreenRatioForPortrait() throws Exception {
        pick(gradient(new File(StoragePaths.BASE_PATH, "tall.png"), 600, 1000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertCrop(600, 1000, 0, 60, 600, 881);
    }

    /** The detection crop stays inside the picture: faces at the edges, a face larger than it. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void detectionCropStaysInsidePicture() throws Exception {
        File tall = gradient(new File(StoragePaths.BASE_PATH, "tall.png"), 640, 960);
        ShadowFaceDetector.faces = new float[][] { { 600, 900, 100 } };
        pick(tall);
        assertCrop(640, 960, 290, 446, 350, 514);
        ShadowFaceDetector.faces = new float[][] { { 20, 20, 100 } };
        pick(tall);
        assertCrop(640, 960, 0, 0, 350, 514);
        ShadowFaceDetector.faces = new float[][] { { 320, 240, 300 } };
        pick(gradient(new File(StoragePaths.BASE_PATH, "wide.png"), 640, 480));
        assertCrop(640, 480, 157, 0, 326, 480);
    }

    /** Picks the picture in the gallery and lets the face detection run. */
    private void pick(File picture) {
        activity.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idle();
    }

    /** Writes a PNG whose red grows with x and green with y, so a pixel tells where it came from. */
    private static File gradient(File file, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % width * 255 / width, i / width * 255 / height, 0);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Asserts that start.png is the screen's size and shows the region (x, y, w, h) of a gradient
     * picture of the given size, and that PlaceMarkersActivity was started.
     */
    private void assertCrop(int width, int height, int x, int y, int w, int h) {
        Bitmap start = BitmapFactory.decodeFile(StoragePaths.workPath + "start.png");
        assertEquals(activity.targetWidth, start.getWidth());
        assertEquals(activity.targetHeight, start.getHeight());
        int topLeft = start.getPixel(0, 0);
        int bottomRight = start.getPixel(start.getWidth() - 1, start.getHeight() - 1);
        assertEquals(x, Color.red(topLeft) * width / 255f, 10);
        assertEquals(y, Color.green(topLeft) * height / 255f, 10);
        assertEquals(x + w, Color.red(bottomRight) * width / 255f, 10);
        assertEquals(y + h, Color.green(bottomRight) * height / 255f, 10);
        assertEquals(PlaceMarkersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertMarkers(int... xy) {
        FaceInfo face = AppContext.getInstance(activity).getCache();
        assertEquals(new Point(xy[0], xy[1]), face.getLeftEye());
        assertEquals(new Point(xy[2], xy[3]), face.getRightEye());
        assertEquals(new Point(xy[4], xy[5]), face.getMouth());
        assertEquals(new Point(xy[6], xy[7]), face.getChin());
    }
}
