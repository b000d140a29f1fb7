package com.bravebex.fatface.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Session values kept in the app's SharedPreferences, so that they last between starts: the
 * current photo's id and mode ("rendered" or "original"), the Twitter login and the date of the
 * last usage report.
 */
public final class SessionStore {
	private static final String PHOTO_ID = "photo_id";
	private static final String MODE = "mode";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";
	private static final String LAST_SEND_DATE = "last_send_date";

	/**
	 * The values that clear() keeps.
	 */
	private static final List<String> KEPT = Arrays.asList(PHOTO_ID, MODE, USERNAME, PASSWORD,
			REMEMBER, LAST_SEND_DATE);

	private final SharedPreferences preferences;

	private SessionStore(final Context context) {
		// Private mode: only this app reads and writes the "session" preferences.
		preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/**
	 * The store holds no state of its own beyond the preferences, so any context's store reads
	 * and writes the same values.
	 */
	public static SessionStore getInstance(final Context context) {
		// Holds the application context, so a store kept by a task does not keep an activity
		// alive.
		return new SessionStore(context.getApplicationContext());
	}

	public final String getPhotoId() {
		// An empty string, never null, when no photo is set, so callers can append it to a path.
		return preferences.getString(PHOTO_ID, "");
	}

	public final void setPhotoId(final String photoId) {
		// commit() writes before returning, so any store created afterwards reads the new value.
		preferences.edit().putString(PHOTO_ID, photoId).commit();
	}

	/**
	 * A new session shows the rendered photo.
	 */
	public final String getMode() {
		return preferences.getString(MODE, "rendered");
	}

	public final void setMode(final String mode) {
		preferences.edit().putString(MODE, mode).commit();
	}

	public final String getUsername() {
		// Null when no login was stored.
		return preferences.getString(USERNAME, null);
	}

	public final void setUsername(final String username) {
		preferences.edit().putString(USERNAME, username).commit();
	}

	public final String getPassword() {
		return preferences.getString(PASSWORD, null);
	}

	public final void setPassword(final String password) {
		preferences.edit().putString(PASSWORD, password).commit();
	}

	public final boolean isRemembered() {
		return preferences.getBoolean(REMEMBER, false);
	}

	public final void setRemember(final boolean remember) {
		preferences.edit().putBoolean(REMEMBER, remember).commit();
	}

	/**
	 * Milliseconds since the epoch; 0 when no report was ever sent.
	 */
	public final long getLastSendDate() {
		return preferences.getLong(LAST_SEND_DATE, 0);
	}

	public final void setLastSendDate(final long date) {
		preferences.edit().putLong(LAST_SEND_DATE, date).commit();
	}

	/**
	 * Counts the stored values that are not session values, such as those left by an earlier
	 * version of the app.
	 */
	public final int getPendingCount() {
		int count = 0;
		// getAll() lists every stored key, including keys this class never writes.
		for (final String key : preferences.getAll().keySet()) {
			if (!KEPT.contains(key)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Removes every stored value but the session values: the current photo, the Twitter login
	 * and the last send date stay.
	 */
	public final void clear() {
		final SharedPreferences.Editor editor = preferences.edit();
		for (final String key : preferences.getAll().keySet()) {
			if (!KEPT.contains(key)) {
				editor.remove(key);
			}
		}
		// A single commit for all the removals; when every key is kept, nothing changes.
		editor.commit();
	}
}
