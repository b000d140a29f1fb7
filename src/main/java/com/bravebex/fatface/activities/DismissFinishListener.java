package com.bravebex.fatface.activities;

import android.content.DialogInterface;

/**
 * Dismiss finish listener
 */
final class DismissFinishListener implements DialogInterface.OnDismissListener {
    /**
     * Twitter post task
     */
    private TwitterPostTask activity;

    /**
     * Constructor
     *
     * @param activity Twitter post task
     */
    DismissFinishListener(TwitterPostTask activity) {
        // Despite its name, this field holds the post task; dismissal finishes that task's
        // twitterActivity.
        this.activity = activity;
    }

    /**
     * Dialog dismissed
     *
     * @param dialog Dialog
     */
    public final void onDismiss(DialogInterface dialog) {
        // Finish activity
        activity.twitterActivity.finish();
    }
}
