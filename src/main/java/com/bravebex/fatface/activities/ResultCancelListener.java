package com.bravebex.fatface.activities;

import android.content.DialogInterface;

/**
 * Result cancel listener
 */
final class ResultCancelListener implements DialogInterface.OnClickListener {
    /**
     * Result activity
     */
    private ResultActivity activity;

    /**
     * Constructor
     *
     * @param activity Result activity
     */
    ResultCancelListener(ResultActivity activity) {
        // The activity is stored but unused; a click only cancels the dialog.
        this.activity = activity;
    }

    /**
     * Click
     *
     * @param dialog Dialog
     * @param which Unused
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling fires the dialog's cancel listener, if one is set, rather than only
        // dismissing it.
        dialog.cancel();
    }
}
