/*
 * Hides the shake image once its animation ends, reaching the view through the timer's activity;
 * start and repeat events are ignored.
 */
package com.bravebex.fatface.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shake end listener
 */
final class ShakeEndListener implements Animation.AnimationListener {
    /**
     * Shake timer
     */
    private ShakeTimer timer;

    /**
     * Constructor
     *
     * @param timer Shake timer
     */
    ShakeEndListener(ShakeTimer timer) {
        this.timer = timer;
    }

    /**
     * This runs only after every repeat set by ShakeTimer has played.
     */
    public final void onAnimationEnd(Animation animation) {
        // Remove view
        timer.activity.shakeImageView.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {

    }

    public final void onAnimationStart(Animation animation) {

    }
}
