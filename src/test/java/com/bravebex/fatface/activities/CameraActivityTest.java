/*
 * Robolectric tests of the camera screen that drive the preview surface's callbacks by hand, press
 * its buttons and hand PictureSaveCallback a JPEG directly. One test walks shoot, retake, shoot
 * and accept, then checks the buttons, the saved camera.png and the result. The other makes
 * opening the camera fail through a shadow and checks the error dialog.
 */
package com.bravebex.fatface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.util.StoragePaths;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /** A camera that another app holds while busy is set: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCameraShadow extends ShadowCamera {
        /**
         * Static because open() is static; setUp clears it so a busy camera never carries over
         * into the next test.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When not busy, the default shadow's camera is returned, so the preview runs as
            // usual.
            return ShadowCamera.open();
        }
    }

    @Before
    public void setUp() throws Exception {
        // freshPhone makes AsyncTasks run on the calling thread, so the save task has finished
        // once idle() delivers its result.
        TestSupport.freshPhone();
        BusyCameraShadow.busy = false;
    }

    /** The preview's surface comes (640x480) or goes, as the host tells its callbacks. */
    private static void surface(CameraActivity activity, boolean comes) {
        // Child 0 is the preview because onCreate adds CameraPreview before the overlay.
        SurfaceView preview = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.cameraFrame)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (comes) {
                callback.surfaceCreated(preview.getHolder());
                // Created then changed, the same order in which a real surface reports itself.
                callback.surfaceChanged(preview.getHolder(), 0, 640, 480);
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
    }

    /** Preview, shoot, retake, shoot again, accept: an upright camera.png and RESULT_OK. */
    @Test
    public void takesPhoto() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        surface(activity, true);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertTrue(activity.previewRunning);

        // After a shot, retake and accept show and shoot hides.
        shoot(activity);
        assertEquals(View.VISIBLE, activity.retakeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.acceptButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.shootButton.getVisibility());

        activity.retakeButton.performClick();
        assertTrue(activity.previewRunning);
        assertEquals(View.VISIBLE, activity.shootButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.acceptButton.getVisibility());

        shoot(activity);
        activity.acceptButton.performClick();
        // Delivers the save task's result, which sets RESULT_OK and finishes the screen.
        TestSupport.idle();
        Bitmap saved = BitmapFactory.decodeFile(StoragePaths.workPath + "camera.png");
        // The 640x480 shot is scaled to targetWidth wide and then turned upright, which swaps its
        // sides. For example, with targetWidth 480 it becomes 480x360, then 360x480.
        assertEquals(480 * activity.targetWidth / 640, saved.getWidth());
        assertEquals(activity.targetWidth, saved.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Back to the camera screen while the camera is busy: the error shows, no crash. */
    @Test
    @Config(shadows = BusyCameraShadow.class)
    public void busyCameraOnReturnShowsError() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        surface(activity, true);
        // The surface goes and comes back, as when the user returns to the screen; the second time
        // the camera is opened while busy.
        surface(activity, false);
        BusyCameraShadow.busy = true;
        surface(activity, true);
        // A failed open leaves camera null, which is why the shoot click checks for null.
        assertNull(activity.camera);
        // The dialog shows the open failure's message with advice appended.
        assertEquals("Fail to connect to camera service - Restart your phone",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Presses shoot; the host's camera gives no bytes, so a 640x480 JPEG is handed over. */
    private static void shoot(CameraActivity activity) {
        activity.shootButton.performClick();
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Called directly because the host's camera delivers no picture bytes to the callback.
        new PictureSaveCallback(activity).onPictureTaken(jpeg.toByteArray(), activity.camera);
    }
}
