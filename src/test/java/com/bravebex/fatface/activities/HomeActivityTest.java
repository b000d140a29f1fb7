/*
 * Tests the home screen's thumbnail grid, the BitmapView that draws each thumbnail, the daily
 * report, and opening a saved photo and returning. savePhoto writes an original and rendered pair
 * at photo and thumbnail sizes. start builds the activity and idles until the grid is filled, and
 * session returns the shared SessionStore. The grid holds four cells, and default entries carry
 * the key "-1". The report test starts a StandInService that writes numbered report files into the
 * temporary folder.
 */
package com.bravebex.fatface.activities;

import static com.bravebex.fatface.TestSupport.writePicture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Paint;
import android.widget.GridView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.model.Thumb;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.views.BitmapView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TemporaryFolder service = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
    }

    private static void savePhoto(String id) throws Exception {
        for (String name : new String[] {id + "_o.jpg", id + "_r.jpg"}) {
            writePicture(new File(StoragePaths.photoDir, name), 300, 400, CompressFormat.JPEG);
            // The thumbnail is a third of the 300x400 photo: 100 wide and 400 / 3 = 133 high.
            writePicture(new File(StoragePaths.thumbDir, name), 100, 133, CompressFormat.JPEG);
        }
    }

    private static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets the grid fill before the caller inspects it.
        TestSupport.idle();
        return home;
    }

    private static SessionStore session() {
        return SessionStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** One saved pair shows after two default pictures; none shows four defaults. */
    @Test
    public void listsSavedPhotosOrDefaults() throws Exception {
        GridView grid = start().findViewById(R.id.thumbGrid);
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("-1", ((Thumb) grid.getAdapter().getItem(i)).getKey());
        }

        savePhoto("p1");
        // A rendered photo whose original is gone sorts first and is left out
        writePicture(new File(StoragePaths.photoDir, "a_r.jpg"), 30, 40, CompressFormat.JPEG);
        // A new activity is built so the grid reflects the files written after the first one.
        grid = start().findViewById(R.id.thumbGrid);
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            BitmapView view = (BitmapView) grid.getChildAt(i);
            Thumb thumb = (Thumb) view.getTag();
            // Cells 0 and 1 hold defaults, cell 2 the original of p1 and cell 3 its rendered
            // photo, so only i == 3 is rendered.
            assertEquals(i < 2 ? "-1" : "p1", thumb.getKey());
            assertEquals(i == 3, thumb.isRendered());
            assertNotNull(thumb.getBitmap());
        }
        // A height of 133 shows the bitmap comes from the thumbnail file, not from the 400-high
        // photo.
        assertEquals(133, ((Thumb) grid.getChildAt(2).getTag()).getBitmap().getHeight());
    }

    /** A thumbnail laid out before its bitmap came is laid out again at a third of the screen. */
    @Test
    public void thumbnailTakesItsSizeWhenItsBitmapComes() {
        BitmapView view = new BitmapView(RuntimeEnvironment.getApplication(), new Paint(), 300, 400);
        // Zero is a MeasureSpec of mode UNSPECIFIED, so the view picks its own size both times.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Setting a bitmap after layout must request a new layout, or the view would keep the size
        // it had without a bitmap.
        view.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertTrue(view.isLayoutRequested());
        view.measure(0, 0);
        assertEquals(133, view.getMeasuredHeight());
    }

    /** The report goes once a day; a failure leaves the last send date as it was. */
    @Test
    public void sendsDailyReport() throws Exception {
        // Twenty-five hours is more than a day, so a report is due.
        long dayAndHourAgo = System.currentTimeMillis() - 25 * 3600_000L;
        session().setLastSendDate(dayAndHourAgo);
        // No service is running yet, so the send fails and the stored date must stay as it was.
        start();
        assertEquals(dayAndHourAgo, session().getLastSendDate());

        StandInService stand = StandInService.start(8642, service.getRoot(), "a", "b", "c");
        try {
            start();
            // report-1.txt is the first report the service received.
            String report = Files.readString(new File(service.getRoot(), "report-1.txt").toPath());
            for (String key : new String[] {"model: ", "os: ", "version: ", "locale: "}) {
                assertTrue(report, report.contains(key));
            }
            // A last send date within a minute of now shows it was updated on success.
            assertTrue(System.currentTimeMillis() - session().getLastSendDate() < 60_000);
            // Less than a day has passed since the last send, so this start must not send a second
            // report.
            start();
            assertFalse(new File(service.getRoot(), "report-2.txt").exists());
        } finally {
            // Stopped in finally so a failing assertion does not leave the service running.
            stand.stop();
        }
    }

    /** A thumbnail opens its photo; restart goes home; back home the list is renewed. */
    @Test
    public void opensSavedPhotoAndComesBack() throws Exception {
        savePhoto("p1");
        HomeActivity home = start();
        GridView grid = home.findViewById(R.id.thumbGrid);
        // Cell 0 is a default picture, so clicking it opens nothing.
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Clicking the original and then the rendered cell changes the session mode each time;
        // only the last click's intent is checked below.
        grid.getChildAt(2).performClick();
        assertEquals("original", session().getMode());
        grid.getChildAt(3).performClick();
        assertEquals("rendered", session().getMode());
        assertEquals("p1", session().getPhotoId());
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // Request code 0 is passed back to the home screen through receiveResult further down.
        assertEquals(0, opened.requestCode);
        assertEquals(ResultActivity.class.getName(), opened.intent.getComponent().getClassName());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, opened.intent)
                .setup().get();
        result.findViewById(R.id.restartButton).performClick();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // Masking isolates FLAG_ACTIVITY_CLEAR_TOP, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(result.isFinishing());

        new File(StoragePaths.photoDir, "p1_r.jpg").delete();
        // With p1_r.jpg deleted, returning the result makes the home screen rebuild its list, and
        // cell 3 becomes a default.
        shadowOf(home).receiveResult(opened.intent, 0, null);
        assertEquals("-1", ((Thumb) grid.getAdapter().getItem(3)).getKey());
    }
}
