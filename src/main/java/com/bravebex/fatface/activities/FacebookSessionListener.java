package com.bravebex.fatface.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.DialogFactory;

/**
 * Facebook session listener
 */
final class FacebookSessionListener implements com.a.a.c {
    /**
     * Result activity
     */
    private ResultActivity activity;

    /**
     * Constructor
     *
     * @param activity Result activity
     */
    FacebookSessionListener(ResultActivity activity) {
        // Every path ends by dismissing the activity's Facebook dialog.
        this.activity = activity;
    }

    /**
     * Callback without data
     */
    @Override
    public final void a() {
        // Dismiss dialog
        activity.dismissFacebookDialog();
    }

    /**
     * Callback with result values
     *
     * @param values Values
     */
    @Override
    public final void a(Bundle values) {
        // The connector is registered before starting the share activity, which relies on it.
        Intent intent;

        // Register Facebook connector
        AppContext.getInstance(activity.getApplicationContext()).setCallback(activity.facebookConnector);

        // Create Facebook share activity intent
        intent = new Intent(activity, FacebookShareActivity.class);
        // Switch to Facebook share activity
        activity.startActivity(intent);

        // Dismiss dialog
        activity.dismissFacebookDialog();
    }

    /**
     * Got error from remote service
     *
     * @param error Error
     */
    @Override
    public final void a(com.a.a.d error) {
        // Create message dialog
        DialogFactory.createMessageDialog(activity, error.getMessage()).show();

        // Dismiss dialog
        activity.dismissFacebookDialog();
    }

    /**
     * Got error in connection
     *
     * @param error Error
     */
    @Override
    public final void a(com.a.a.e error) {
        // Create message dialog
        DialogFactory.createMessageDialog(activity, error.getMessage()).show();

        // Dismiss dialog
        activity.dismissFacebookDialog();
    }

    /**
     * Second callback without data
     */
    @Override
    public final void b() {
        // Dismiss dialog
        activity.dismissFacebookDialog();
    }
}
