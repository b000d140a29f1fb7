package com.bravebex.fatface.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.DialogFactory;

/**
 * Facebook session listener
 */
final class FacebookSessionListener implements Facebook.DialogListener {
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
     * Sign-in cancelled
     */
    @Override
    public final void onCancel() {
        // Dismiss dialog
        activity.dismissFacebookDialog();
    }

    /**
     * Callback with result values
     *
     * @param values Values
     */
    @Override
    public final void onComplete(Bundle values) {
        // The connector is registered before starting the share activity, which relies on it.
        Intent intent;

        // Register Facebook connector
        AppContext.getInstance(activity.getApplicationContext()).setFacebookConnector(activity.facebookConnector);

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
    public final void onFacebookError(FacebookError error) {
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
    public final void onError(DialogError error) {
        // Create message dialog
        DialogFactory.createMessageDialog(activity, error.getMessage()).show();

        // Dismiss dialog
        activity.dismissFacebookDialog();
    }
}
