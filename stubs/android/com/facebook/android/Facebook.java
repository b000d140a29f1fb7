// Stand-in for the social network SDK's Facebook class: talks to the stand-in online service.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connector to the online service. Sign-in is granted at once; requests go to
 * {@code <service_url>/graph/<path>}.
 */
public final class Facebook {
    /**
     * Receives the outcome of a sign-in request.
     */
    public interface DialogListener {
        /** Called when sign-in succeeded; the values hold "access_token". */
        void onComplete(Bundle values);

        /** Called when the remote service answered with an error. */
        void onFacebookError(FacebookError error);

        /** Called when the connection or the sign-in dialog failed. */
        void onError(DialogError error);

        /** Called when the request ends without data (cancelled). */
        void onCancel();
    }

    /**
     * Application id
     */
    private final String appId;

    /**
     * Service address read at sign-in (no trailing slash)
     */
    private String serviceUrl;

    /**
     * Access token made up at sign-in
     */
    private String accessToken;

    /**
     * Constructor
     *
     * @param appId Application id
     */
    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Sign in: reads the string resource "service_url" of the activity and reports an
     * access token to the listener.
     *
     * @param activity Calling activity
     * @param permissions Requested permissions (all granted)
     * @param listener Listener told of the outcome
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Unlike the SDK, which signs in through a dialog or the Facebook app, this stub grants
        // all permissions at once and builds the token from the app id.
        int id = activity.getResources().getIdentifier("service_url", "string", activity.getPackageName());
        if (id == 0) {
            listener.onError(new DialogError("No service_url string resource"));
            return;
        }
        serviceUrl = activity.getString(id);
        accessToken = "standin-token-" + appId;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /**
     * Result of the sign-in activity: nothing to process here, sign-in never leaves the app.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Data
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * GET a graph path
     *
     * @param graphPath Path, e.g. "me"
     * @return Response body
     * @throws MalformedURLException Bad address
     * @throws IOException Connection failed or non-2xx answer
     */
    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * Send parameters to a graph path. POST sends them as multipart/form-data (String values
     * as text parts, byte[] values as file parts named after their key).
     *
     * @param graphPath Path, e.g. "me/photos"
     * @param params Parameters
     * @param httpMethod HTTP method
     * @return Response body
     * @throws MalformedURLException Bad address
     * @throws IOException Connection failed or non-2xx answer
     */
    @SuppressWarnings("deprecation")
    public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException, IOException {
        if (serviceUrl == null) {
            throw new IOException("Not signed in");
        }
        boolean post = "POST".equals(httpMethod);
        // Requests go to the service_url resource rather than the Graph API host.
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "/graph/" + graphPath).openConnection();
        try {
            connection.setRequestMethod(httpMethod);
            if (post) {
                String boundary = "----standin" + Long.toHexString(System.nanoTime());
                byte[] body = multipart(params, boundary);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String text = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new IOException(text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Build a multipart/form-data body
     *
     * @param params Parameters
     * @param boundary Boundary
     * @return Body bytes
     */
    @SuppressWarnings("deprecation")
    private static byte[] multipart(Bundle params, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
            byte[] data;
            if (value instanceof byte[]) {
                head += "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream";
                data = (byte[]) value;
            } else if (value != null) {
                head += "\r\nContent-Type: text/plain; charset=UTF-8";
                data = value.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                continue;
            }
            body.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(data);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    /**
     * Read a stream as UTF-8 text
     *
     * @param in Stream, may be null
     * @return Text
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = stream.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
