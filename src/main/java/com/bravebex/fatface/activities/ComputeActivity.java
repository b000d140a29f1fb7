package com.bravebex.fatface.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.bravebex.fatface.R;

/**
 * Waiting screen while the face is rendered.
 */
public class ComputeActivity extends Activity {
    /**
     * Rendering, started by ComputeStartRunnable
     */
    ComputeTask computation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // switch to full screen activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.compute_activity);

        // Created here but started by the posted runnable, so rendering begins only after onCreate
        // has returned and the layout is set.
        computation = new ComputeTask(this);
        new Handler(getMainLooper()).post(new ComputeStartRunnable(this));
    }
}
