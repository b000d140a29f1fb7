/*
 * Shows the Twitter share screen with the account name, a thumbnail of the current photo and a
 * message box capped at 105 characters. onCreate reads the username, password and remember flag
 * passed in by TwitterConnectShareActivity. The post button opens a progress dialog and starts
 * TwitterPostTask, which reads these package-visible fields and dismisses that dialog when it
 * finishes. The logout button clears the stored login and closes the screen.
 */
package com.bravebex.fatface.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

public class TwitterShareActivity extends Activity implements View.OnClickListener {
	
	private TextView accountNameView;
	private Button decoButton;
	private Button postButton;
	EditText messageField;
	TextView charactersView;
	Dialog progressDialog;

	int charactersLeft;
	String username;
	String password;
	boolean rememberLogin;

    @Override
    public void onClick(View view) {

        // logout button
        if(view.getId() == this.decoButton.getId()) {
			// Clearing the stored credentials and the remember flag stops
			// TwitterConnectShareActivity from jumping straight back to this screen on its next
			// start.
			SessionStore.getInstance(getApplicationContext()).setUsername(null);
			SessionStore.getInstance(getApplicationContext()).setPassword(null);
			SessionStore.getInstance(getApplicationContext()).setRemember(false);
			finish();

        // post button
        } else if(view.getId() == this.postButton.getId()) {
        	// The dialog must be assigned before the task starts, because
        	// TwitterPostTask.onPostExecute dismisses whatever this field holds.
        	progressDialog = DialogFactory.createProgressDialog(this, this.getString(R.string.sending));
    		progressDialog.show();
			new TwitterPostTask(this).execute(new Void[0]);
		}

    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

		// switch to full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AdManager.setPublisherId(StoragePaths.adPublisherId);
        setContentView(R.layout.share_activity);
        
		// get username, password and remember flag
		username = (String) getIntent().getExtras().get("username");
		password = (String) getIntent().getExtras().get("password");
		// The remember extra is unboxed from Boolean, so it must be present;
		// TwitterConnectShareActivity supplies all three extras on both of its paths.
		rememberLogin = (Boolean) getIntent().getExtras().get("remember");
                
		this.decoButton = (Button) findViewById(R.id.decoButton);
        this.decoButton.setOnClickListener(this);
        this.postButton = (Button) findViewById(R.id.postButton);
        this.postButton.setOnClickListener(this);
		// The counter starts at the same limit the LengthFilter enforces below, and
		// CharacterCountWatcher receives this activity as the text watcher on the message field.
		charactersLeft = 105;
        charactersView = (TextView) findViewById(R.id.charactersTextView);
        charactersView.setVisibility(View.VISIBLE);
        charactersView.setText(String.format(getString(R.string.characters_left), charactersLeft));
        messageField = (EditText) findViewById(R.id.messageEditText);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(105);
        messageField.setFilters(filterArray);
        messageField.addTextChangedListener(new CharacterCountWatcher(this));
		
		((TextView)findViewById(R.id.serviceTitle)).setText(getString(R.string.twitter));
		accountNameView = (TextView) findViewById(R.id.accountName);
		accountNameView.setText(username);
        
        try {
			ImageView thumbImageView = (ImageView) findViewById(R.id.thumbImageView);
			// The thumbnail is read from thumbDir with the same _r or _o suffix that the post will
			// use, following the session mode; if loading fails, the image view stays empty.
			if (SessionStore.getInstance(getApplicationContext()).getMode().equals("rendered")) {
				thumbImageView.setImageBitmap(FileUtils.loadBitmap(StoragePaths.thumbDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_r.jpg", 0));
			} else {
				thumbImageView.setImageBitmap(FileUtils.loadBitmap(StoragePaths.thumbDir + SessionStore.getInstance(getApplicationContext()).getPhotoId() + "_o.jpg", 0));
			}
		} catch (FaceLoadException e) {
			// do nothing on failure while loading thumbnail
		}

    }
 
}
