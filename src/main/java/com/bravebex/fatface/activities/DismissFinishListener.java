package com.bravebex.fatface.activities;

import android.content.DialogInterface;

/**
 * Dismiss finish listener
 */
final class DismissFinishListener implements DialogInterface.OnDismissListener {
    /**
     * Twitter post task
     */
    private TwitterPostTask task;

    /**
     * Constructor
     *
     * @param task Twitter post task
     */
    DismissFinishListener(TwitterPostTask task) {
        // Dismissal finishes the task's twitterActivity.
        this.task = task;
    }

    /**
     * Dialog dismissed
     *
     * @param dialog Dialog
     */
    public final void onDismiss(DialogInterface dialog) {
        // Finish activity
        task.twitterActivity.finish();
    }
}
