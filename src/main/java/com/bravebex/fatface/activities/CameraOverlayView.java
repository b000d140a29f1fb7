package com.bravebex.fatface.activities;

import android.content.Context;
import android.widget.ImageView;

import com.bravebex.fatface.R;

/**
 * Camera overlay view
 */
final class CameraOverlayView extends ImageView {
    /**
     * Camera activity
     */
    private CameraActivity activity;

    /**
     * Constructor
     * @param activity Camera activity
     * @param context Context
     */
    CameraOverlayView(CameraActivity activity, Context context) {
        super(context);
        this.activity = activity;

        // Set overlay resource
        this.setBackgroundResource(R.drawable.camera_overlay);
    }

    /**
     * Layout change
     */
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width is derived at 4:3 from the preview height, e.g. a height of 480 gives 640.
        int width;
        int height;

        // Layout is applied only when the bounds change, which avoids recursive relayout.
        if (changed) {
            // Calculate real view size
            height = activity.previewHeight;
            // Height equals previewHeight, so the offset below is always 0 and the view spans 0 to
            // height.
            width = 4 * height / 3;

            // Center view vertically
            t = -(height - activity.previewHeight)/2;
            b = t + height;


            // Apply layout
            this.layout(0, t, width, b);
        }
    }
}
