package com.bravebex.fatface.activities;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.TwitterSender;

import java.net.HttpURLConnection;

/**
 * Data sending task for home activity
 */
final class DataSendTask extends AsyncTask {
    /**
     * Home activity
     */
    private HomeActivity activity;

    /**
     * Constructor
     *
     * @param activity Home activity
     */
    DataSendTask(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Background processing
     *
     * @param params Unused
     * @return Result
     */
    protected final Object doInBackground(Object... params) {
        // The result is one of three fixed strings, and onPostExecute tests them by equality.
        String result;
        int responseCode;

        // Create common result
        result = "data_sent_ok";

        // Check if last sending was made more than a day ago
        if ((System.currentTimeMillis() - SessionStore.getInstance(activity.getApplicationContext()).getLastSendDate()) > DateUtils.DAY_IN_MILLIS) {
            // Send data
            responseCode = TwitterSender.getInstance(activity.getApplicationContext()).send();

            // In case of error
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Sending failed
                result = "data_sent_error";
            }
        }
        else {
            // Nothing to send
            result = "no_data_to_send";
        }

        // A response other than HTTP_OK gives "data_sent_error", and the send date is left
        // unchanged, so the next run retries. When the last send is under a day old, nothing is
        // sent.
        return result;
    }

    /**
     * Post execute
     *
     * @param output Result
     */
    protected final void onPostExecute(Object output) {
        // The last send date moves forward only on "data_sent_ok". Stored data is cleared only
        // when no items are pending.
        String result;

        // Get result
        result = (String) output;

        // Check result
        if (result.equals("data_sent_ok")) {
            // Update sending date
            SessionStore.getInstance(activity.getApplicationContext()).setLastSendDate(System.currentTimeMillis());

            // Clear stored data
            if (SessionStore.getInstance(activity.getApplicationContext()).getPendingCount() == 0) {
                // This runs on the UI thread after the background send has finished.
                SessionStore.getInstance(activity.getApplicationContext()).clear();
            }
        }
    }
}
