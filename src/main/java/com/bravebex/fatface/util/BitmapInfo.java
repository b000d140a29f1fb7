package com.bravebex.fatface.util;

/**
 * Width and height of an image, or of one grid cell, in pixels.
 */
public final class BitmapInfo {
	public final int width;

	public final int height;

	/**
	 * Sizes are kept as given; nothing checks for zero or negative values.
	 */
	public BitmapInfo(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
