/*
 * Dialog button handler that dismisses its dialog by cancelling it, leaving the result screen
 * open.
 */
package com.bravebex.fatface.activities;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	private ResultActivity activity;

	CancelListener(ResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
