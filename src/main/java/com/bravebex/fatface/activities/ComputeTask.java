package com.bravebex.fatface.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;

import com.bravebex.fatface.render.FaceRenderer;

/**
 * Compute task for compute activity
 */
final class ComputeTask extends AsyncTask {
    /**
     * Compute activity
     */
    private ComputeActivity activity;

    /**
     * Constructor
     *
     * @param activity Compute activity
     */
    ComputeTask(ComputeActivity activity) {
        this.activity = activity;
    }

    /**
     * Background processing
     *
     * @param params Parameters
     * @return Null
     */
    protected final Object doInBackground(Object... params) {
        // The display size is read here, in the background, and the renderer draws for those pixel
        // dimensions.
        Display display;

        // Get display
        display = activity.getWindowManager().getDefaultDisplay();

        // Render faces
        FaceRenderer.render(activity.getApplicationContext(), display.getWidth(), display.getHeight());

        // The result is always null; onPostExecute does not read it.
        return null;
    }

    /**
     * Post execute
     *
     * @param output Output
     */
    protected final void onPostExecute(Object output) {
        // ResultActivity starts only after rendering has finished, and this activity then closes
        // so Back skips it.
        Intent intent;

        // Create intent
        intent = new Intent(activity, ResultActivity.class);
        // Start activity
        activity.startActivity(intent);

        // Quit current activity
        activity.finish();
    }

}
