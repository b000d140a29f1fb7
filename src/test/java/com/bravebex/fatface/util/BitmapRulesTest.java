package com.bravebex.fatface.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.bravebex.fatface.ShadowFaceDetector;
import com.bravebex.fatface.errors.FaceNotFoundException;
import com.bravebex.fatface.model.Coordinates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    /** crop, resize and rotate90 give a new bitmap and recycle the source; a no-op keeps it. */
    @Test
    public void transformsReplaceTheSource() {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.setPixel(5, 5, Color.RED);
        Bitmap cropped = BitmapUtils.crop(src, 5, 5, 10, 20);
        assertTrue(src.isRecycled());
        assertEquals(10, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // The crop starts at (5, 5), so the red pixel lands at (0, 0).
        assertEquals(Color.RED, cropped.getPixel(0, 0));

        Bitmap resized = BitmapUtils.resize(cropped, 30, 40);
        assertTrue(cropped.isRecycled());
        assertEquals(30, resized.getWidth());
        assertEquals(40, resized.getHeight());

        Bitmap turned = BitmapUtils.rotate90(resized);
        assertTrue(resized.isRecycled());
        assertEquals(40, turned.getWidth());
        // Rotating by 90 degrees swaps the sides: 30x40 becomes 40x30.
        assertEquals(30, turned.getHeight());

        // Same size of an immutable bitmap: the source itself comes back, still usable
        Bitmap fixed = turned.copy(Bitmap.Config.ARGB_8888, false);
        assertSame(fixed, BitmapUtils.resize(fixed, 40, 30));
        assertFalse(fixed.isRecycled());
    }

    /** The face nearest to the centre wins only when it is closer on both axes; none throws. */
    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void nearestFace() throws Exception {
        // The picture centre is (100, 100). (90, 95) is 10 and 5 away, against 90 and 90 for (10,
        // 10), so it is closer on both axes and wins.
        assertEquals(new PointF(90, 95), nearest(new float[][] { { 10, 10, 20 }, { 90, 95, 20 } }));
        // (99, 5) is closer in x (1 against 90) but farther in y (95 against 90), so the first
        // face stays.
        assertEquals(new PointF(10, 10), nearest(new float[][] { { 10, 10, 20 }, { 99, 5, 20 } }));
        // (99, 50) is closer in x than (90, 95) but farther in y, so (90, 95) keeps its place.
        assertEquals(new PointF(90, 95),
                nearest(new float[][] { { 10, 10, 20 }, { 90, 95, 20 }, { 99, 50, 20 } }));
        try {
            // No faces at all throws FaceNotFoundException.
            nearest(new float[0][]);
            fail("no face found");
        } catch (FaceNotFoundException expected) {
        }
    }

    /** Nearest face's mid point in a 200x200 picture holding the given faces. */
    private static PointF nearest(float[][] faces) throws FaceNotFoundException {
        ShadowFaceDetector.faces = faces;
        FaceFinder finder = new FaceFinder();
        finder.detectFaces(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        return FaceFinder.getFaceMidPoint(finder.findNearestFace());
    }

    /** A marker's area includes its edges. */
    @Test
    public void coordinatesContainEdges() {
        Coordinates marker = new Coordinates(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 5, 5);
        // Both 0 and 10 count as inside on each axis; -1 and 11 fall outside.
        assertTrue(marker.contains(0, 0));
        assertTrue(marker.contains(10, 10));
        assertFalse(marker.contains(-1, 5));
        assertFalse(marker.contains(11, 5));
        assertFalse(marker.contains(5, -1));
        assertFalse(marker.contains(5, 11));
    }
}
