package com.bravebex.fatface.activities;

import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task per il recupero del nome dell'utente che si e' collegato all'applicazione Facebook
 */

final class FacebookNameTask extends AsyncTask {
	private FacebookShareActivity facebookActivity;

	FacebookNameTask(FacebookShareActivity facebookActivity) {
		this.facebookActivity = facebookActivity;
	}

	/**
	 * Returns the connected user's name. Returns null if the request, the network or the JSON
	 * parsing fails.
	 */
	private String fetchUserName() {
		try {
			/* Recupero il JSON dell'utente che si e' connesso */
			String response = this.facebookActivity.facebook.request("me");
			/* Creo un oggetto JSON a partire dalla stringa ritornata da Facebook */
			JSONObject json = new JSONObject(response);
			/* Ritorno il "name" ossia il nome dell'utente connesso */
			return json.getString("name");
		} catch (FileNotFoundException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchUserName();
	}

	@Override
	protected final void onPostExecute(Object done) {
		// This runs on the UI thread. A null result leaves the account name view empty.
		this.facebookActivity.accountNameView.setText((String) done);
	}

}
