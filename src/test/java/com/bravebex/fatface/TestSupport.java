package com.bravebex.fatface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Puts each test on a fresh phone with storage, and runs the app's tasks to their end.
 */
public final class TestSupport {

    /**
     * Mounted external storage without the app's folders, a new AppContext, and AsyncTasks that
     * run on the calling thread so that a test can wait for them with {@link #idle()}.
     */
    public static void freshPhone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes what a previous test wrote, so each test starts with no photos and no exports.
        delete(new File(StoragePaths.BASE_PATH));
        delete(new File(StoragePaths.exportDir));
        // Clears AppContext's static instance, so no state carries over from one test to the next.
        Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Background work then runs inline in execute(); its results still wait on the main looper
        // for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Delivers what the main thread has been posted: task results, dialogs, started activities.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a picture of the given size: a skin-coloured oval on a blue background.
     */
    public static File writePicture(File file, int width, int height, Bitmap.CompressFormat format)
            throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 80, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        // The oval spans the middle half of the width and three fifths of the height: on 400x500,
        // from (100,100) to (300,400).
        canvas.drawOval(width / 4f, height / 5f, width * 3 / 4f, height * 4 / 5f, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality, 90, applies to JPEG only; PNG ignores it.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static void delete(File file) {
        // Null for a plain file or a missing folder, which ends the recursion; deleting a missing
        // file fails silently.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
