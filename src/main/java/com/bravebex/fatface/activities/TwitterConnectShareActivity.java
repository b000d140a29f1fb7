package com.bravebex.fatface.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.admob.android.ads.AdManager;
import com.bravebex.fatface.R;
import com.bravebex.fatface.util.DialogFactory;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;

/**
 * Public Class che estende Activity e implementa OnClickListener
 * 
 * Activity per gestire il login a twitter.
 *
 */
public class TwitterConnectShareActivity extends Activity implements View.OnClickListener{
	
	private Button loginButton;
	private EditText usernameField;
	private EditText passwordField;
	private CheckBox rememberCheckBox;
	
	/**
	 * Gestisce il click sul bottone di login: se username e password sono compilati apre
	 * TwitterShareActivity, altrimenti mostra un avviso.
	 */
    @Override
    public void onClick(View view) {
    	/**
    	 * 	Click su login
    	 */
    	if(view.getId() == this.loginButton.getId()) {  
    		// Only empty fields are rejected. Input made only of spaces passes the check.
    		if (usernameField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
    			DialogFactory.createMessageDialog(TwitterConnectShareActivity.this, getString(R.string.twitter_notice)).show();
    		} else {
    			// TwitterShareActivity reads the extras username, password and remember, so these
    			// keys must match there.
    			Intent intent = new Intent(this, TwitterShareActivity.class);
    			intent.putExtra("username", usernameField.getText().toString());
    			intent.putExtra("password", passwordField.getText().toString());
    			intent.putExtra("remember", rememberCheckBox.isChecked());
    			startActivity(intent);
    			// Finishing here keeps the login form off the back stack, so Back from the share
    			// screen does not return to it.
    			finish();
    		}
    	}

    }
	
	/**
	 * Chiamato solo la prima volta che viene creata l'activity, crea la schermata di login a Twitter;
	 * se il login e' stato salvato apre direttamente TwitterShareActivity
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	// switch to full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/* imposto il publisher id per la pubblicita' */
		AdManager.setPublisherId(StoragePaths.adPublisherId);
		setContentView(R.layout.twitter_connect_activity);
        
		this.loginButton = (Button) findViewById(R.id.loginButton);
        this.loginButton.setOnClickListener(this);
        this.usernameField = (EditText) findViewById(R.id.usernameEditText);
        this.passwordField = (EditText) findViewById(R.id.passwordEditText);
        this.rememberCheckBox = (CheckBox) findViewById(R.id.rememberCheckBox);

        /* se e' stato salvato il login precedentemente si apre direttamente TwitterShareActivity */
        if (SessionStore.getInstance(getApplicationContext()).isRemembered()) {
			Intent intent = new Intent(this, TwitterShareActivity.class);
			intent.putExtra("username", SessionStore.getInstance(getApplicationContext()).getUsername());
			intent.putExtra("password", SessionStore.getInstance(getApplicationContext()).getPassword());
			// isRemembered is always true inside this branch.
			intent.putExtra("remember", SessionStore.getInstance(getApplicationContext()).isRemembered());
			startActivity(intent);
			finish();
		}

    }
 
}
