/*
 * Asks the media scanner to index one file: the constructor connects, the connection callback
 * starts the scan for the stored path and MIME type, and the connection is closed once the scan
 * finishes.
 */
package com.bravebex.fatface.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * MediaScanner interface.
 * 
 */
public final class FileScanner implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection connection;

	private String mimeType;

	private String path;

	public FileScanner(final Context context, final String path,
			final String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public final void onMediaScannerConnected() {
		connection.scanFile(path, mimeType);
	}

	@Override
	public final void onScanCompleted(final String path, final Uri uri) {
		connection.disconnect();
	}

}
