/*
 * Builds three dialogs for a context: a full-screen popup showing the face detection layout, a
 * message with one OK button, and a spinner with a message. Each is returned unshown; the caller
 * shows and dismisses it. The message and spinner dialogs ignore the back key.
 */
package com.bravebex.fatface.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.bravebex.fatface.R;

/**
 * Factory class used to create Dialog objects.
 * 
 */
public final class DialogFactory {

	public static Dialog createFaceDetectionDialog(final Context ctx) {
		final LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View detectionLayout = inflater.inflate(
				R.layout.face_detection_popup, null);
		final Dialog detectionPopup = new Dialog(ctx,
				android.R.style.Theme_NoTitleBar);
		final Window window = detectionPopup.getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		// The layout was inflated without a parent, so these fill-parent params decide its size.
		detectionPopup.addContentView(detectionLayout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return detectionPopup;
	}

	public static Dialog createMessageDialog(final Context ctx,
			final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Not cancelable, so the back key does nothing; the OK button, which the dialog dismisses
		// after calling OkClickListener, is the way out.
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(ctx.getString(android.R.string.ok),
						new OkClickListener());
		return builder.create();
	}

	public static Dialog createProgressDialog(final Context ctx,
			final String message) {
		final ProgressDialog progress = new ProgressDialog(ctx);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(message);
		// The caller must dismiss it when the work ends, as the user cannot.
		progress.setCancelable(false);
		return progress;
	}

}
