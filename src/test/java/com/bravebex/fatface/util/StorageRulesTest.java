/*
 * Checks storage rules under Robolectric, each test starting from TestSupport.freshPhone(). It
 * covers which photo files make up the photo list, how SessionStore values last across instances
 * and through clear(), and which exceptions FileUtils throws for a missing file or unmounted
 * storage.
 */
package com.bravebex.fatface.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bravebex.fatface.TestSupport;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.model.Thumb;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
    }

    /** Only complete pairs are listed: a lone _r or an empty file is skipped. */
    @Test
    public void photoListKeepsOnlyCompletePairs() throws Exception {
        // Pairs b and e are complete. c has no _r, f has no _o, and d's _r is emptied just below,
        // so only b and e should appear, each as original and rendered.
        for (String name : new String[] {"b_o", "b_r", "c_o", "d_o", "d_r", "e_o", "e_r", "f_r"}) {
            TestSupport.writePicture(new File(StoragePaths.photoDir, name + ".jpg"), 30, 40,
                    Bitmap.CompressFormat.JPEG);
        }
        new File(StoragePaths.photoDir, "d_r.jpg").delete();
        // Deleting and re-creating the file leaves d_r.jpg with zero length.
        new File(StoragePaths.photoDir, "d_r.jpg").createNewFile();
        ArrayList<?> list = AppContext.getInstance(app).getPhotoList();
        StringBuilder shown = new StringBuilder();
        for (Object item : list) {
            Thumb thumb = (Thumb) item;
            // Each thumb prints its key plus r or o, so b's two files read "bo br ".
            shown.append(thumb.getKey()).append(thumb.isRendered() ? "r " : "o ");
        }
        assertEquals("bo br eo er ", shown.toString());
    }

    /** Values last across instances; clear() drops only values that are not session values. */
    @Test
    public void sessionValuesLastAndSurviveClear() {
        SessionStore first = SessionStore.getInstance(app);
        first.setPhotoId("p1");
        first.setMode("original");
        first.setUsername("alice");
        first.setPassword("secret");
        first.setRemember(true);
        first.setLastSendDate(1234L);
        // Writes a key that is not a session value straight into the "session" preferences, so it
        // is the one pending value counted.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("old", "x").commit();
        assertEquals(1, first.getPendingCount());

        // A second instance reads the same stored values. clear() on it removes the foreign key
        // and keeps all six session values.
        SessionStore second = SessionStore.getInstance(app);
        second.clear();
        assertEquals(0, second.getPendingCount());
        assertEquals("p1", second.getPhotoId());
        assertEquals("original", second.getMode());
        assertEquals("alice", second.getUsername());
        assertEquals("secret", second.getPassword());
        assertTrue(second.isRemembered());
        assertEquals(1234L, second.getLastSendDate());
    }

    /** Missing files cannot be loaded; unmounted storage cannot be written. */
    @Test
    public void fileErrorsThrow() {
        String missing = StoragePaths.photoDir + "none.jpg";
        // Both loading an absent file and reading its size throw FaceLoadException.
        assertThrows(FaceLoadException.class, () -> FileUtils.loadBitmap(missing, 0));
        assertThrows(FaceLoadException.class, () -> FileUtils.readImageSize(missing));

        // With storage unmounted, saving must fail with FaceSaveException and leave no file
        // behind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertThrows(FaceSaveException.class, () -> FileUtils.saveBitmap(bitmap,
                StoragePaths.photoDir, "x.jpg", Bitmap.CompressFormat.JPEG, 90));
        assertFalse(new File(StoragePaths.photoDir, "x.jpg").exists());
    }
}
