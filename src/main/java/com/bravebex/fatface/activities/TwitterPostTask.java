/*
 * Posts the current photo with the user's message to Twitter off the UI thread. doInBackground
 * loads the rendered or original photo, chosen by the session mode, and scales it to at most 480
 * pixels high. It then encodes the photo as PNG and sends it through TwitterSender with the
 * credentials and text held by TwitterShareActivity. The result is null on success and an error
 * message otherwise. onPostExecute dismisses the progress dialog the activity opened before
 * execute, then either shows the error or saves the login and closes the activity.
 */
package com.bravebex.fatface.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.util.TwitterSender;

import java.io.ByteArrayOutputStream;

/**
 * TASK per la pubblicazione di immagine+Messaggio su Twitter
 *
 */
final class TwitterPostTask extends AsyncTask {

	/* Cache references */
	
	final TwitterShareActivity twitterActivity;
	
	TwitterPostTask(TwitterShareActivity twitterActivity) 	{
		
		this.twitterActivity = twitterActivity;
		
	}
				
	private String postToTwitter() {
		
		String requestError = null;
		
		try {
			
			/* Se l'immagine e' in modalita' rendered carico dalla memoria esterna l'immagine in modalita' rendered, altrimenti carico quella originale */
			Bitmap bitmap = null;
			
			try {
				if (SessionStore.getInstance(twitterActivity.getApplicationContext()).getMode().equals("rendered")) {
					bitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(twitterActivity.getApplicationContext()).getPhotoId() + "_r.jpg", 0);
				} else {
					bitmap = FileUtils.loadBitmap(StoragePaths.photoDir + SessionStore.getInstance(twitterActivity.getApplicationContext()).getPhotoId() + "_o.jpg", 0);
				}

				/* Se l'altezza e' maggiore di 480 px ridimensiono l'immagine a 480 pixel di altezza,
				 * altrimenti la uso direttamente */
				if (bitmap.getHeight() > 480){
					// The new width keeps the aspect ratio using integer division, so a 960x1280
					// image becomes 360x480.
					bitmap = BitmapUtils.resize(bitmap, bitmap.getWidth() * 480 / bitmap.getHeight(), 480);
				}

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				byte[] data = outputStream.toByteArray();
				
				TwitterSender.getInstance(twitterActivity).postImage(twitterActivity.username, 
						twitterActivity.password, 
						twitterActivity.messageField.getText().toString() + " #fatbooth ",
						SessionStore.getInstance(twitterActivity.getApplicationContext()).getPhotoId() + "_s.jpg",
						data);
			} catch (FaceLoadException f) {
				requestError = twitterActivity.getString(R.string.error_read_sd_card);
			}
			
		} catch (Exception e) {
			// Any other failure, including one from the network call, becomes the exception's
			// message, or its toString when the message is null, so a non-null result always means
			// failure.
			requestError = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}
		
		return requestError;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {

		return postToTwitter();
		
	}

	@Override
	protected final void onPostExecute(Object done) {
		
		/* Terminazione dei dialogs */
		twitterActivity.progressDialog.dismiss();

		if (done != null) {
			Dialog dialog = DialogFactory.createMessageDialog(twitterActivity, (String) done);
			dialog.setOnDismissListener(new DismissFinishListener(this));
			dialog.show();
			
		} else {
			// Credentials are stored only after a successful post and only when the user asked to
			// be remembered; TwitterConnectShareActivity then skips its login form on the next
			// visit.
			if (twitterActivity.rememberLogin) {
				SessionStore.getInstance(twitterActivity.getApplicationContext()).setUsername(twitterActivity.username);
				SessionStore.getInstance(twitterActivity.getApplicationContext()).setPassword(twitterActivity.password);
				SessionStore.getInstance(twitterActivity.getApplicationContext()).setRemember(true);
			}

			twitterActivity.finish();
			
		}

	}
						
}
