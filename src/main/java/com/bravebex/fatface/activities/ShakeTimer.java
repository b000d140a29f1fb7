/*
 * Waits five seconds, then shows the result activity's shake image and plays the shaking animation
 * on it; the ticks do nothing. The activity field is package-visible so ShakeEndListener can hide
 * the view afterwards.
 */
package com.bravebex.fatface.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravebex.fatface.R;

/**
 * Shake timer
 */
final class ShakeTimer extends CountDownTimer {
    /**
     * Result activity
     */
    final ResultActivity activity;

    /**
     * Constructor
     *
     * @param activity Result activity
     */
    public ShakeTimer(ResultActivity activity) {
        // Shake after 5sec waiting
        super(5000, 1000);

        this.activity = activity;

    }

    /**
     * Finish
     */
    public final void onFinish() {
        // Shake
        activity.shakeImageView.setVisibility(View.VISIBLE);
        activity.fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.shaking);
        // The listener is attached before the animation starts, so its end event hides the view
        // again.
        activity.fadeAnim.setAnimationListener(new ShakeEndListener(this));
        // Twenty repeats in REVERSE mode play the animation 21 times, going alternately forward
        // and backward.
        activity.fadeAnim.setRepeatCount(20);
        activity.fadeAnim.setRepeatMode(Animation.REVERSE);
        activity.shakeImageView.startAnimation(activity.fadeAnim);
    }

    /**
     * Tick
     */
    public final void onTick(long millisUntilFinished) {

    }
}
