package com.bravebex.fatface.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.bravebex.fatface.R;

/**
 * Character count watcher
 */
final class CharacterCountWatcher implements TextWatcher {
    /**
     * Twitter share activity
     */
    private TwitterShareActivity activity;

    /**
     * Constructor
     *
     * @param activity Twitter share activity
     */
    CharacterCountWatcher(TwitterShareActivity activity) {
        // A limit of 105 characters is counted from the field's full text, not from the edit
        // range.
        this.activity = activity;
    }

    /**
     * Text has been changed
     */
    public final void afterTextChanged(Editable s) {
        // Calculate remaining characters
        activity.charactersLeft = 105 - activity.messageField.getText().toString().length();

        // Set view text
        activity.charactersView.setText(String.format(activity.getString(R.string.characters_left), activity.charactersLeft));
    }

    /**
     * Text will be changed
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Text is changing
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
