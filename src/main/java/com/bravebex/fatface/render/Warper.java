package com.bravebex.fatface.render;

import com.bravebex.fatface.util.BitmapInfo;
import com.bravebex.fatface.util.Vector2;

/**
 * Front end to Mesh that splits a warp line into equal steps; setGridSize must run before
 * initMesh, and initMesh before any setter or warp that uses the mesh.
 */
public final class Warper {

	private BitmapInfo gridSize;

	// number of grid cells per row
	int meshWidth;

	// number of grid cells per column
	int meshHeight;

	// size of the image in pixels
	private BitmapInfo imageSize;

	// number of steps for the iterative warping process
	private int iterations;

	// instance of the Mesh class for mesh transformations
	Mesh mesh;

	public Warper(int width, int height) {
		this.imageSize = new BitmapInfo(width, height);
	}

	public final void initMesh() {
		this.mesh = new Mesh();
		// gridSize is null here unless setGridSize was called first, and createMesh divides by its
		// width and height.
		this.mesh.createMesh(this.gridSize, this.imageSize);
	}

	/**
	 * @param falloff
	 *            the falloff to set
	 */
	public final void setFalloff(float falloff) {
		// Calls into the mesh, so this fails if initMesh has not run.
		this.mesh.setFalloff(falloff);
	}

	/**
	 * @param iterations
	 *            the iterations to set
	 */
	public final void setIterations(int iterations) {
		this.iterations = iterations;
	}

	/**
	 * @param startPoint
	 *            position of the pinch
	 * @param radius
	 *            radius of the pinch
	 * @param strength
	 *            strength of the pinch
	 */
	public final void applyPull(Vector2 startPoint, float radius, float strength) {
		this.mesh.applyPull(startPoint, radius, strength);
	}

	/**
	 * 
	 * @param startPoint
	 *            starting point of the segment
	 * @param endPoint
	 *            ending point of the segment
	 * @param radius
	 *            radius of the warp
	 */
	public final void warpSegment(Vector2 startPoint, Vector2 endPoint, float radius) {
		// create vector representing the segment line, normalize it and get its
		// length

		Vector2 direction = Vector2.subtract(endPoint, startPoint);

		Vector2 directionNormal = Vector2.normalize(direction);

		float directionLength = Vector2.length(direction);
		// With iterations 0 the step is infinite or NaN and the loop below runs no times; with 4
		// and a length of 40, each step is 10 pixels.
		float stepSize = directionLength / this.iterations;

		Vector2 drawVertex = new Vector2();

		Vector2 rectStart;
		Vector2 rectEnd;

		// calculate one warp for each small segment from start to end
		for (int i = 0; i < this.iterations; i++) {
			// The offset grows after use, so the first sub-segment starts at startPoint: with
			// step 10 the pieces run 0 to 10, 10 to 20, and so on up to the end point.
			rectStart = Vector2.add(startPoint, drawVertex);
			rectEnd = Vector2.add(rectStart, Vector2.scale(directionNormal, stepSize));
			drawVertex = Vector2.add(drawVertex, Vector2.scale(directionNormal, stepSize));

			// skip the warp if any of the vectors is NAN due to some error
			// before
			if (!Float.isNaN(rectStart.x) && !Float.isNaN(rectEnd.x)) {
				this.mesh.warpSegment(rectStart, rectEnd, radius);
			}
		}
	}

	/**
	 * @param gridSize
	 *            the gridSize to set
	 */
	public final void setGridSize(BitmapInfo gridSize) {
		this.gridSize = gridSize;

		// Integer division drops remainder pixels; an 800-pixel width with a 64-pixel cell gives
		// 12.
		this.meshWidth = this.imageSize.width / gridSize.width;
		this.meshHeight = this.imageSize.height / gridSize.height;
	}
}
