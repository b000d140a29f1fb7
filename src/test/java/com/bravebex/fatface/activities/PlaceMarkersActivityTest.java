/*
 * Seeds the face cache with markers and opens the marker screen on a 320x470 start picture. The
 * test drags the left eye with touch events and draws one frame mid-drag. It then presses and
 * releases the ready button and checks the four markers and the start of ComputeActivity. Only the
 * left eye is touched, so the other three markers must keep their seeded values.
 */
package com.bravebex.fatface.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.views.FaceMarkersView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlaceMarkersActivityTest {

    /** Drag the left eye, press and release ready: the markers go on to the computing. */
    @Test
    public void placedMarkersAreSubmitted() throws Exception {
        TestSupport.freshPhone();
        TestSupport.writePicture(new File(StoragePaths.workPath, "start.png"), 320, 470, Bitmap.CompressFormat.PNG);
        FaceInfo face = AppContext.getInstance(RuntimeEnvironment.getApplication()).getCache();
        // These are the markers InputChoiceActivityTest expects after a retry with no face.
        face.setLeftEye(new Point(128, 156));
        face.setRightEye(new Point(192, 156));
        face.setMouth(new Point(160, 220));
        face.setChin(new Point(160, 284));
        PlaceMarkersActivity activity = Robolectric.buildActivity(PlaceMarkersActivity.class).setup().get();
        // The marker view is the first child of the activity's content frame.
        FaceMarkersView view = (FaceMarkersView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // The touch lands 2 px right of and below the left eye at (128, 156), which picks that
        // marker. After the move to (100, 170) the eye ends at (98, 168), so the offset between
        // finger and marker is kept: 100 - 2 and 170 - 2.
        touch(view, MotionEvent.ACTION_DOWN, 130, 158);
        touch(view, MotionEvent.ACTION_MOVE, 100, 170);
        // Drawn while the marker is dragged: face, markers, label and loupe
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // onDraw is protected, so it is called through reflection; drawing while a marker is held
        // covers the drag-time drawing path.
        ReflectionHelpers.callInstanceMethod(view, "onDraw", ClassParameter.from(Canvas.class, canvas));
        touch(view, MotionEvent.ACTION_UP, 100, 170);
        // The ready button (40 px high) is drawn a sixth of its height above the bottom
        touch(view, MotionEvent.ACTION_DOWN, 160, 444);
        touch(view, MotionEvent.ACTION_UP, 160, 444);

        assertEquals(new Point(98, 168), face.getLeftEye());
        assertEquals(new Point(192, 156), face.getRightEye());
        assertEquals(new Point(160, 220), face.getMouth());
        assertEquals(new Point(160, 284), face.getChin());
        assertEquals(ComputeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void touch(FaceMarkersView view, int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; dispatchTouchEvent routes
        // the event through the view's normal touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
