/*
 * Runs the compute screen under Robolectric on a screen-sized start picture, with face markers
 * placed as fractions of the screen. It then checks four things: the session mode, the saved photo
 * and thumbnail files, the hand-off to the result screen, and that the rendered photo differs from
 * the original only where the face was changed. Before each test, setUp resets the phone state
 * through TestSupport.freshPhone.
 */
package com.bravebex.fatface.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComputeActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
    }

    /** The compute screen renders the face, saves photos and thumbnails, opens the result. */
    @Test
    public void rendersSavesAndOpensResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DisplayMetrics m = ctx.getResources().getDisplayMetrics();
        // start.png is written at the display size and every marker is a fraction of w and h, so
        // the test holds for whatever screen size the host reports.
        int w = m.widthPixels, h = m.heightPixels;
        TestSupport.writePicture(new File(StoragePaths.workPath + "start.png"), w, h,
                Bitmap.CompressFormat.PNG);
        FaceInfo face = AppContext.getInstance(ctx).getCache();
        // For a 320x470 screen this gives left eye (124, 188), right eye (195, 188), mouth (160,
        // 300) and chin (160, 366), since integer division drops the fractions.
        face.setLeftEye(new Point(w * 39 / 100, h * 2 / 5));
        face.setRightEye(new Point(w * 61 / 100, h * 2 / 5));
        face.setMouth(new Point(w / 2, h * 16 / 25));
        face.setChin(new Point(w / 2, h * 39 / 50));

        ComputeActivity activity = Robolectric.buildActivity(ComputeActivity.class).setup().get();
        TestSupport.idle();

        // The photo id is read back from SessionStore rather than fixed in advance, so the file
        // names follow whatever id the activity chose.
        String id = SessionStore.getInstance(ctx).getPhotoId();
        assertEquals("rendered", SessionStore.getInstance(ctx).getMode());
        for (String name : new String[] {id + "_r.jpg", id + "_o.jpg"}) {
            assertEquals(w, BitmapFactory.decodeFile(StoragePaths.photoDir + name).getWidth());
            // Thumbnails are a third of the screen width with integer division, e.g. 320 / 3 =
            // 106.
            assertEquals(w / 3, BitmapFactory.decodeFile(StoragePaths.thumbDir + name).getWidth());
        }
        assertEquals(ResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Bitmap rendered = BitmapFactory.decodeFile(StoragePaths.photoDir + id + "_r.jpg");
        Bitmap original = BitmapFactory.decodeFile(StoragePaths.photoDir + id + "_o.jpg");
        // the warp moves the left cheek, the chin shading darkens below the mouth
        assertTrue(difference(rendered, original, w / 5, h * 2 / 5, w * 2 / 5, h * 7 / 10) > 5);
        assertTrue(difference(rendered, original, w * 2 / 5, h * 16 / 25, w * 3 / 5, h * 39 / 50) > 5);
        assertTrue(difference(rendered, original, 0, 0, w / 8, h / 8) < 2);
    }

    /** Mean difference of the colour channels in a box. */
    private static float difference(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        // Each pixel adds the sum of its three absolute channel differences (0 to 765), and the
        // total is divided by three times the pixel count to give a mean per channel in 0..255.
        // For example, a 1x1 box differing by 30 in red only gives 10. Right and bottom are
        // exclusive. An empty box gives 0/0, which is NaN and fails any comparison.
        long sum = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3f * (right - left) * (bottom - top));
    }
}
