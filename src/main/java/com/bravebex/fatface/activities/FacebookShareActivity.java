package com.bravebex.fatface.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Share screen for Facebook: the account name, the photo and a message to post with it.
 */
public class FacebookShareActivity extends Activity implements View.OnClickListener {
	// connector registered by FacebookSessionListener
	Facebook facebook;

	TextView accountNameView;
	EditText messageField;
	Dialog progressDialog;

	private Button postButton;

	@Override
	public void onClick(View view) {
		// post button
		if (view.getId() == this.postButton.getId()) {
			// Kept in the field rather than a local, so it stays reachable after the click
			// returns.
			progressDialog = DialogFactory.createProgressDialog(this, this.getString(R.string.sending));
			progressDialog.show();
			new FacebookUploadTask(this).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// switch to full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.share_activity);

		// The connector comes from AppContext, so it is the one shared with the rest of the app.
		facebook = AppContext.getInstance(getApplicationContext()).getFacebookConnector();

		((TextView) findViewById(R.id.serviceTitle)).setText(getString(R.string.facebook));
		accountNameView = (TextView) findViewById(R.id.accountName);
		messageField = (EditText) findViewById(R.id.messageEditText);
		this.postButton = (Button) findViewById(R.id.postButton);
		this.postButton.setOnClickListener(this);
		// the Facebook session ends with the screen: there is no account to log out of
		findViewById(R.id.decoButton).setVisibility(View.GONE);

		try {
			// Mode "rendered" shows the _r.jpg thumbnail; any other mode shows _o.jpg. A new
			// session's mode is "rendered".
			String suffix = SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered") ? "_r.jpg" : "_o.jpg";
			((ImageView) findViewById(R.id.thumbImageView)).setImageBitmap(FileUtils.loadBitmap(
					StoragePaths.thumbDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + suffix, 0));
		} catch (FaceLoadException e) {
			// do nothing on failure while loading thumbnail
		}

		// Runs after the views are bound, so the account name has a view to go into.
		new FacebookNameTask(this).execute();
	}
}
