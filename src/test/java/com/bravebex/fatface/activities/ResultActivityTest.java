/*
 * Tests the result screen on saved photo p1, whose original is 200 wide and rendered photo 300
 * wide, so the width shown tells which one is displayed. setUp writes both images to the photo and
 * thumbnail directories and sets the session to p1 in rendered mode. It also adds an accelerometer
 * to the shadow sensor manager before building the activity. The helpers advance main-looper time,
 * send shake events, tap buttons and answer the latest dialog.
 */
package com.bravebex.fatface.activities;

import static com.bravebex.fatface.TestSupport.writePicture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private ResultActivity activity;
    private SessionStore session;
    private ShadowSensorManager sensors;
    /**
     * Added to the shadow SensorManager in setUp, before the activity is built.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** The host records only the static scanFile; this records the app's connection scan too. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow extends ShadowMediaScannerConnection {
        @Implementation
        protected void scanFile(String path, String mimeType) {
            // Forwards to the static scanFile with one-element path and MIME arrays and a null
            // context and callback, so ShadowMediaScannerConnection.getSavedPaths also lists paths
            // scanned through a connection.
            scanFile(null, new String[] {path}, new String[] {mimeType}, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // The original is narrower than the rendered photo so that the two can be told apart.
        for (String dir : new String[] {StoragePaths.photoDir, StoragePaths.thumbDir}) {
            writePicture(new File(dir, "p1_o.jpg"), 200, 600, CompressFormat.JPEG);
            writePicture(new File(dir, "p1_r.jpg"), 300, 600, CompressFormat.JPEG);
        }
        session = SessionStore.getInstance(RuntimeEnvironment.getApplication());
        session.setPhotoId("p1");
        session.setMode("rendered");
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // The shadow lets the test register a sensor and push events to whatever listeners are
        // registered.
        sensors.addSensor(accelerometer);
        activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
    }

    private void pass(int seconds) {
        // idleFor advances the main looper's clock by the given time and runs every task that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int shownWidth() {
        ImageView image = activity.findViewById(R.id.mainImageView);
        // The cast expects the image view to hold a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private void shake() {
        // Two events are sent on all three axes: first 20, then 0.
        for (float value : new float[] {20, 0}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {value, value, value}).build());
        }
    }

    private AlertDialog tap(int button) {
        activity.findViewById(button).performClick();
        TestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }

    /** Menus after 3 s, taps toggle them, a shake swaps rendered and original. */
    @Test
    public void revealsMenusTogglesThemAndSwapsOnShake() {
        View top = activity.findViewById(R.id.menuTop);
        View bottom = activity.findViewById(R.id.menuBottom);
        assertEquals(300, shownWidth());
        // This shake comes before the 3 s have passed, and the rendered photo stays.
        shake();
        assertEquals(300, shownWidth());
        assertEquals(View.GONE, top.getVisibility());

        // After 3 s the top and bottom menus and the ad view are all visible.
        pass(3);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
        activity.findViewById(R.id.mainImageView).performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        activity.findViewById(R.id.mainImageView).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // With the menus shown, a shake switches to the 200-wide original and sets the session
        // mode to match.
        shake();
        assertEquals(200, shownWidth());
        assertEquals("original", session.getMode());
        // A second passes before the next shake, which switches back to the rendered photo.
        pass(1);
        shake();
        assertEquals(300, shownWidth());
        assertEquals("rendered", session.getMode());
    }

    /** "no" keeps the photo; "yes" deletes its four files and closes the screen. */
    @Test
    public void deletesPhotoOnYesOnly() {
        answer(tap(R.id.deleteButton), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // The thumbnail directory still holds both files after "no".
        assertEquals(2, new File(StoragePaths.thumbDir).list().length);

        answer(tap(R.id.deleteButton), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // "yes" removes _o and _r from both directories, leaving them empty.
        assertEquals(0, new File(StoragePaths.photoDir).list().length);
        assertEquals(0, new File(StoragePaths.thumbDir).list().length);
    }

    /** "yes" exports the photo shown (rendered, then original) and scans it. */
    @Test
    @Config(shadows = ScannerShadow.class)
    public void savesShownPhotoToGalleryOnYes() throws Exception {
        answer(tap(R.id.saveButton), AlertDialog.BUTTON_NEGATIVE);
        // "no" does not even create the export directory.
        assertFalse(new File(StoragePaths.exportDir).exists());

        answer(tap(R.id.saveButton), AlertDialog.BUTTON_POSITIVE);
        // The mode is set in the session directly, so the next save exports the original.
        session.setMode("original");
        answer(tap(R.id.saveButton), AlertDialog.BUTTON_POSITIVE);
        for (String name : new String[] {"p1_r.jpg", "p1_o.jpg"}) {
            File exported = new File(StoragePaths.exportDir, name);
            // Comparing bytes shows the export is an exact copy of the photo file.
            assertArrayEquals(Files.readAllBytes(new File(StoragePaths.photoDir, name).toPath()),
                    Files.readAllBytes(exported.toPath()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported.getPath()));
        }
    }

    /** The mail chooser sends the photo, shrunk to 480 px high when taller. */
    @Test
    public void mailsPhotoShrunkTo480() throws Exception {
        activity.findViewById(R.id.mailButton).performClick();
        // p1_r.jpg is 600 high, over 480, so a shrunk copy p1_s.jpg is written and mailed at 480
        // high.
        File shrunk = new File(StoragePaths.photoDir, "p1_s.jpg");
        assertEquals(Uri.fromFile(shrunk), mailedPicture());
        assertEquals(480, BitmapFactory.decodeFile(shrunk.getPath()).getHeight());

        // p2_r.jpg is only 400 high, so the file itself is mailed without a shrunk copy.
        writePicture(new File(StoragePaths.photoDir, "p2_r.jpg"), 300, 400, CompressFormat.JPEG);
        session.setPhotoId("p2");
        activity.findViewById(R.id.mailButton).performClick();
        assertEquals(Uri.fromFile(new File(StoragePaths.photoDir, "p2_r.jpg")), mailedPicture());

        // The photo is gone from the card: the error shows and no mail starts
        new File(StoragePaths.photoDir, "p2_r.jpg").delete();
        assertEquals(activity.getString(R.string.error_read_sd_card),
                shadowOf(tap(R.id.mailButton)).getMessage());
        // No chooser is started when the photo cannot be read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Uri mailedPicture() {
        // The chooser wraps the send intent in EXTRA_INTENT, and the photo's Uri travels in that
        // intent's EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
