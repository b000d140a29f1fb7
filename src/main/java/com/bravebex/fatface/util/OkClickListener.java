package com.bravebex.fatface.util;

import android.content.DialogInterface;

/**
 * OK button of a message dialog: closes the dialog.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Dismisses the dialog whichever button fired; which is not checked.
		dialog.dismiss();
	}
}
