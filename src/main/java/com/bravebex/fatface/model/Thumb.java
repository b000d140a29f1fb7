/*
 * Holds a thumbnail's key together with its bitmap and a flag for whether it shows a rendered
 * image. Each constructor fills either the bitmap or the flag, and the bitmap may be null until
 * setBitmap supplies it.
 */
package com.bravebex.fatface.model;

import android.graphics.Bitmap;

public final class Thumb {
	private String key;
	private Bitmap bitmap;
	private boolean rendered;

	/**
	 * With this constructor the rendered flag keeps its default of false.
	 */
	public Thumb(String key, Bitmap bitmap) {
		this.key = key;
		this.bitmap = bitmap;
	}

	public Thumb(String key, boolean isRendered) {
		this.key = key;
		this.rendered = isRendered;
		this.bitmap = null;
	}

	public final String getKey() {
		return this.key;
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return the bitmap
	 */
	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * @return whether the thumb is rendered
	 */
	public final boolean isRendered() {
		return this.rendered;
	}

	@Override
	public final String toString() {
		return "Thumb [id=" + this.key + ", bitmap=" + this.bitmap + ", isRendered=" + this.rendered + "]";
	}
}
