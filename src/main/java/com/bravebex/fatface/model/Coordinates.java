package com.bravebex.fatface.model;

import android.graphics.Bitmap;

/**
 * Stores a bitmap's top-left position while taking and returning centers, always derived from the
 * bitmap's current size.
 */
public final class Coordinates {

	private int left;
	private int top;

	private Bitmap bitmap;

	/**
	 * Initializes a Coordinates instance with the given image and center
	 * coordinates.
	 * 
	 * @param bitmap
	 *            Image Graphic for these coordinates
	 * @param centerX
	 *            Center coordinate on the X axis
	 * @param centerY
	 *            Center Coordinate on the Y axis
	 */
	public Coordinates(Bitmap bitmap, int centerX, int centerY) {
		this.bitmap = bitmap;
		// The bitmap must be assigned first, because the center setters read its width and height.
		this.setCenterX(centerX);
		this.setCenterY(centerY);
	}

	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	public final void setCenterX(int centerX) {
		// Integer halving: a 101-pixel-wide bitmap centered at 50 gives left 0, and getCenterX
		// returns 50 again.
		this.left = centerX - this.bitmap.getWidth() / 2;
	}

	/**
	 * Checks if a given coordinate pair is inside the coordinate range.
	 * 
	 * @param x
	 *            X coordinate
	 * @param y
	 *            Y coordinate
	 * @return <code>true</code> if the coordinates are inside this coordinate
	 *         range, <code>false</code> otherwise.
	 */
	public final boolean contains(int x, int y) {
		// Edges are inclusive on both sides, so the range spans width + 1 pixels; a bitmap at left
		// 0 and width 10 contains x = 10.
		return (x >= this.left && x <= this.left + this.bitmap.getWidth() && y >= this.top && y <= this.top + this.bitmap.getHeight());
	}

	/**
	 * Returns the coordinate of the left edge.
	 * 
	 * @return coordinate of the left edge
	 */
	public final int getLeft() {
		return this.left;
	}

	public final void setCenterY(int centerY) {
		// Same integer halving as the X axis; odd heights round the offset down.
		this.top = centerY - this.bitmap.getHeight() / 2;
	}

	/**
	 * Returns the center X coordinate.
	 * 
	 * @return center X coordinate
	 */
	public final int getCenterX() {
		return this.left + this.bitmap.getWidth() / 2;
	}

	/**
	 * Returns the top coordinate.
	 * 
	 * @return top coordinate
	 */
	public final int getTop() {
		return this.top;
	}

	/**
	 * Returns the center Y coordinate.
	 * 
	 * @return center Y coordinate
	 */
	public final int getCenterY() {
		return this.top + this.bitmap.getHeight() / 2;
	}

	/**
	 * Returns the image to be displayed at this coordinates.
	 * 
	 * @return image to be displayed at this coordinates
	 */
	public final Bitmap getImage() {
		return this.bitmap;
	}

	@Override
	public final String toString() {
		return "Coordinates: (" + this.left + "/" + this.top + ")";
	}
}
