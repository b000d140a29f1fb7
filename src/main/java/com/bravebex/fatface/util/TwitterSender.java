package com.bravebex.fatface.util;

import android.content.Context;

import com.bravebex.fatface.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the online service named by the service_url setting: posts pictures to Twitter and
 * sends the daily usage report.
 */
public final class TwitterSender {
	/**
	 * Marks the borders between parts of a multipart body; a part's bytes must never contain it.
	 */
	private static final String BOUNDARY = "----FatFaceBoundary7MA4YWxk";

	private final Context context;

	/**
	 * Body of the last response, the service's message when it refuses a request.
	 */
	private String response;

	private TwitterSender(final Context context) {
		this.context = context;
	}

	/**
	 * The sender keeps no state between requests, so each caller gets its own.
	 */
	public static TwitterSender getInstance(final Context context) {
		return new TwitterSender(context.getApplicationContext());
	}

	/**
	 * Posts a picture with its message to Twitter with the user's credentials.
	 * 
	 * @throws Exception
	 *             carrying the service's message when the service refuses the post, or the
	 *             connection's message when it cannot be reached
	 */
	public final void postImage(final String username, final String password,
			final String message, final String fileName, final byte[] data) throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Parts go in the order username, password, message, media; the text parts are UTF-8.
		writePart(body, "username", null, username.getBytes("UTF-8"));
		writePart(body, "password", null, password.getBytes("UTF-8"));
		writePart(body, "message", null, message.getBytes("UTF-8"));
		writePart(body, "media", fileName, data);
		// The boundary followed by two dashes closes the body.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		if (request(HttpMethod.POST, "/twitter/upload", "multipart/form-data; boundary="
				+ BOUNDARY, body.toByteArray()) != HttpURLConnection.HTTP_OK) {
			// Any status but 200 throws, with the reply's body, which may be empty, as the
			// message.
			throw new Exception(response);
		}
	}

	/**
	 * Sends the daily usage report: device model, OS version, app version and locale.
	 * 
	 * @return the HTTP status code, or -1 when the service cannot be reached
	 */
	public final int send() {
		final AppContext appContext = AppContext.getInstance(context);
		try {
			// Each value is URL-encoded so that a "&" or "=" in it cannot split the form fields.
			final String report = "model=" + URLEncoder.encode(AppContext.getDeviceModel(), "UTF-8")
					+ "&os=" + URLEncoder.encode(AppContext.getOsVersion(), "UTF-8")
					+ "&version=" + URLEncoder.encode(appContext.getAppVersion(), "UTF-8")
					+ "&locale=" + URLEncoder.encode(appContext.getLocale(), "UTF-8");
			return request(HttpMethod.POST, "/report", "application/x-www-form-urlencoded",
					report.getBytes("UTF-8"));
		} catch (final IOException e) {
			return -1;
		}
	}

	private static void writePart(final OutputStream out, final String name,
			final String fileName, final byte[] content) throws IOException {
		// For "message" this starts: --boundary, CRLF, Content-Disposition: form-data;
		// name="message", then a blank line before the bytes.
		String header = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (fileName != null) {
			// Only the file part gets a filename and a content type; text parts take the multipart
			// default, text/plain.
			header += "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream";
		}
		out.write((header + "\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.write("\r\n".getBytes("UTF-8"));
	}

	/**
	 * Sends a request to the service and keeps the response's body.
	 * 
	 * @return the HTTP status code
	 */
	private int request(final HttpMethod method, final String path, final String contentType,
			final byte[] body) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(
				context.getString(R.string.service_url) + path).openConnection();
		try {
			// 15 s to connect and 30 s for each read, after which an IOException is thrown.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method.name());
			// Needed before getOutputStream, or no request body can be written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			final OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			final int code = connection.getResponseCode();
			// From status 400 up, the body comes from the error stream; getInputStream throws for
			// those statuses.
			final InputStream in = code < 400 ? connection.getInputStream() : connection
					.getErrorStream();
			final ByteArrayOutputStream received = new ByteArrayOutputStream();
			final byte[] buffer = new byte[2048];
			int count;
			while (in != null && (count = in.read(buffer)) != -1) {
				received.write(buffer, 0, count);
			}
			// With no body, or a null error stream, response is the empty string.
			response = received.toString("UTF-8");
			return code;
		} finally {
			// Runs after a return or a throw alike, so no connection stays open.
			connection.disconnect();
		}
	}
}
