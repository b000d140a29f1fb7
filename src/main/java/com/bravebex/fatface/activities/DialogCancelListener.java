package com.bravebex.fatface.activities;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for face detection task
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Face detection task
     */
    private FaceDetectTask task;

    /**
     * Constructor
     *
     * @param task Face detection task
     */
    DialogCancelListener(FaceDetectTask task) {
        // The task is kept but unused; cancelling only closes the dialog.
        this.task = task;
    }

    /**
     * Click
     * @param dialog Dialog
     * @param which Unused
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling leaves the user on the input choice screen.
        dialog.cancel();
    }
}
