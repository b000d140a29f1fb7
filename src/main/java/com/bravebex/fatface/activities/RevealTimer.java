package com.bravebex.fatface.activities;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Reveal timer
 */
final class RevealTimer extends CountDownTimer {
    /**
     * Result activity
     */
    private ResultActivity activity;

    /**
     * Constructor
     *
     * @param activity Result activity
     */
    public RevealTimer(ResultActivity activity) {
        // Finish after 3sec
        super(3000, 1000);

        // The timer waits 3000 ms and ignores its ticks.
        this.activity = activity;

    }

    /**
     * Finish
     */
    public final void onFinish() {
        // Clear image
        activity.clearImage();
        // Remove common loading dialog
        activity.hideCommonLoadingDialog();

        // From now on each tap on the image shows or hides the menus
        activity.menuTimerElapsed = true;

        // Show menus
        activity.topMenu.setVisibility(View.VISIBLE);
        // The ad view uses the top menu's show animation, so the two slide in together.
        activity.adView.setVisibility(View.VISIBLE);
        activity.bottomMenu.setVisibility(View.VISIBLE);
        activity.topMenu.startAnimation(activity.topShowAnim);
        // One animation object is started on two views at once.
        activity.adView.startAnimation(activity.topShowAnim);
        activity.bottomMenu.startAnimation(activity.bottomShowAnim);
    }

    /**
     * Tick
     */
    public final void onTick(long millisUntilFinished) {

    }
}
