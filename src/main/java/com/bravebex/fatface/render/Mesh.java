package com.bravebex.fatface.render;

import com.bravebex.fatface.util.BitmapInfo;
import com.bravebex.fatface.util.Vector2;

/**
 * Grid of vertices in -1 to 1 space that are moved by pulls and segment warps; createMesh must run
 * before any other method.
 */
public final class Mesh {
	// size of one grid cell in pixels
	private BitmapInfo gridSize;

	// size of the image
	private BitmapInfo imageSize;

	// number of grid cells per row and per column
	private int meshWidth;
	private int meshHeight;

	// start and endpoint of a warp line
	private Vector2 startPoint;
	private Vector2 endPoint;

	// radius of the warp/pinch
	private float radius;

	// falloff-factor for siblings of a vertex in a segment warp
	private float falloff;

	// target vector
	private Vector2 target;

	// offset of the target vector
	private float targetOffset;

	// a target is set
	private boolean hasTarget;

	// a vertex-vector reserved just for temporary access to vertex positions
	private Vector2 tempVertex = new Vector2();

	// the actual vertices of the grid, arranged in a one-dimensional array of
	// floats (OpenGL only accepts basic data-types, no arrays/vectors)
	float[] vertices;

	public Mesh() {
	}

	public final void clearTarget() {
		this.hasTarget = false;
	}

	public final void setFalloff(float falloff) {
		this.falloff = falloff;
	}

	public final void setTarget(Vector2 target, float offset) {
		this.hasTarget = true;
		this.target = target;
		this.targetOffset = offset;
	}

	/**
	 * Read the vertex for the given grid position and return it as vector.
	 * 
	 * NOTE: The vector is re-used, so any changes will be discarded with the
	 * next call.
	 */
	private Vector2 readVertex(int gridX, int gridY) {
		// read vertex position from the mesh array, starting from origin,
		// continuing to the right until we reach the right end of a line, and
		// then down until we reach the bottom end of a column
		int startPos = ((gridX + this.meshWidth * gridY) + gridY) * 2;
		this.tempVertex.x = this.vertices[startPos];
		this.tempVertex.y = this.vertices[startPos + 1];

		// Returns the shared tempVertex, which toPixels then converts in place; copy it before the
		// next read.
		return this.tempVertex;
	}

	/**
	 * Converts the given vector from OpenGL space to pixel coordinates in
	 * place and returns it.
	 */
	private Vector2 toPixels(Vector2 v) {
		// Maps -1 to 0 and 1 to the full size: on an 800-pixel width, 0 becomes 400.
		v.x = (v.x + 1.f) / 2.f * this.imageSize.width;
		v.y = (v.y + 1.f) / 2.f * this.imageSize.height;

		return v;
	}

	/**
	 * Stores the given pixel position, converted to OpenGL space, as the vertex
	 * at the given grid position.
	 */
	private void writeVertex(int gridX, int gridY, float x, float y) {
		int startPos = ((gridX + this.meshWidth * gridY) + gridY) * 2;
		// Inverse of toPixels; x = 400 on an 800-pixel width becomes 0.
		this.vertices[startPos] = ((x / this.imageSize.width) * 2 - 1);
		this.vertices[startPos + 1] = ((y / this.imageSize.height) * 2 - 1);
	}

	/**
	 * Moves the vertices within the radius around startPoint along their
	 * direction from startPoint.
	 * 
	 * @param startPoint
	 *            Position in the image to pull from.
	 */
	public final void applyPull(Vector2 startPoint, float radius, float strength) {
		this.radius = radius;
		this.startPoint = startPoint;

		Vector2 pixelPos = new Vector2();
		Vector2 sourceVector = new Vector2();
		Vector2 destVector = new Vector2();
		Vector2 tempVector = new Vector2();

		float length;
		float factor;

		// check all vertices against the radius
		for (int i = 1; i < this.meshWidth; i++) {
			for (int j = 1; j < this.meshHeight; j++) {
				pixelPos = this.toPixels(this.readVertex(i, j));

				length = Vector2.differenceLength(tempVector, pixelPos, this.startPoint);

				// is the vertex within the pulls radius?
				if (length < this.radius) {
					// calculate the pulls direction and set the vertex
					// accordingly
					factor = strength * (float) Math.pow((1 - length / this.radius), 2);

					Vector2.setDifference(sourceVector, pixelPos, this.startPoint);
					// Vertices are pushed away from startPoint for a positive strength and drawn
					// toward it for a negative one.
					Vector2.setScaled(sourceVector, sourceVector, factor);
					Vector2.setSum(destVector, pixelPos, sourceVector);

					this.writeVertex(i, j, destVector.x, destVector.y);
				}
			}
		}
	}

	/**
	 * Moves all vertices within the given radius of the segment from startPoint
	 * to endPoint in the direction from startPoint to endPoint.
	 * 
	 * @param startPoint
	 *            starting point of the segment
	 * @param endPoint
	 *            ending point of the segment
	 * @param radius
	 *            radius of the kernel
	 */
	public final void warpSegment(Vector2 startPoint, Vector2 endPoint, float radius) {
		this.radius = radius;

		this.startPoint = startPoint;
		this.endPoint = endPoint;

		Vector2 nearestVertex = new Vector2();
		// Starts at 1000 pixels, so if no inner vertex lies closer than that, grid cell (0, 0) is
		// used as the nearest point.
		float nearestDistance = 1000;
		Vector2 pixelPos;
		Vector2 tempVector = new Vector2();
		float distance;
		float sourceDistance;

		/*
		 * first radius-run over all the points in the grid and only get the
		 * vertex closest to the source point
		 */
		for (int i = 1; i < this.meshWidth - 1; i++) {
			for (int j = 1; j < this.meshHeight - 1; j++) {
				pixelPos = this.toPixels(this.readVertex(i, j));

				distance = Vector2.differenceLength(tempVector, this.startPoint, pixelPos);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearestVertex.x = i;
					nearestVertex.y = j;
				}
			}
		}

		// Integer division happens before the conversion to float, so the radius is measured in
		// whole grid cells; a 100-pixel radius with 80-pixel cells gives 1.25.
		float columnWidth = this.imageSize.width / this.meshWidth;
		float localRadius = this.radius / columnWidth;

		Vector2 sourceVector = new Vector2();
		Vector2 destVector = new Vector2();
		Vector2 nearestVertexScaled = new Vector2();
		Vector2 gridPosScaled = new Vector2();
		float factor = 0;
		float tempFactor;
		float targetDistance = 0;
		float targetFalloff = 0;

		// run over all the points again and check if they are within the radius
		// when compared as columns
		for (int i = 1; i < this.meshWidth; i++) {
			for (int j = 1; j < this.meshHeight; j++) {
				pixelPos = this.toPixels(this.readVertex(i, j));

				if (this.hasTarget) {
					targetDistance = Vector2.differenceLength(tempVector, this.target, pixelPos);
					targetFalloff = Vector2.differenceLength(tempVector, this.startPoint, this.target)
							- this.targetOffset;
				}

				// non-squared columns
				nearestVertexScaled.x = nearestVertex.x;
				// Scales the row index by the cell aspect ratio so that distances measured in grid
				// units stay round for non-square cells; with cells of width 10 and height 20, row
				// 3 counts as 6.
				nearestVertexScaled.y = (nearestVertex.y * this.gridSize.height) / this.gridSize.width;
				gridPosScaled.x = i;
				gridPosScaled.y = (this.gridSize.height * (float) j) / this.gridSize.width;

				distance = Vector2.differenceLength(tempVector, nearestVertexScaled, gridPosScaled);

				// is the vertex within the pulls radius?
				if (distance < localRadius) {
					factor = (float) Math.pow((1 - distance / localRadius), this.falloff);

					if (this.hasTarget) {
						// Damps movement near the target; if the result is outside 0 to 1, NaN or
						// infinite, the full factor is kept.
						tempFactor = (float) (1 - Math.pow((1.0 - ((Vector2.differenceLength(tempVector, pixelPos,
								this.target) - this.targetOffset) / targetFalloff)), 5));

						if (!Float.isNaN(tempFactor) && tempFactor <= 1 && tempFactor >= 0 && !Float.isInfinite(tempFactor)) {
							factor *= tempFactor;
						}
					}

					Vector2.setDifference(sourceVector, this.endPoint, this.startPoint);
					Vector2.setScaled(sourceVector, sourceVector, factor);

					// if there was no target set, move the vertex to its
					// target/destination position (by adding the segment vector
					// from start to end)
					if (!this.hasTarget) {
						Vector2.setSum(destVector, pixelPos, sourceVector);
					} else {
						// reduce the movement of this vertex to 5%, except if
						// it's farther away from the target than the target
						// offset
						Vector2.setSum(destVector, pixelPos, Vector2.scale(sourceVector, 0.05f));

						// Vertices farther from the target than the offset get the remaining 95%
						// as well, for a full move; those nearer move only 5%.
						if (targetDistance > this.targetOffset) {
							Vector2.setSum(destVector, destVector, Vector2.scale(sourceVector, 0.95f));
						}
					}

					this.writeVertex(i, j, destVector.x, destVector.y);
				}
			}
		}
	}

	/**
	 * Initializes the vertex grid with values from -1.0f to 1.0f, representing
	 * the full screen size.
	 * 
	 * @param gridSize
	 *            Size of one grid cell in pixels (width, height)
	 * @param imageSize
	 *            Size of the image in pixels (width, height)
	 * @return array of relative vertex coordinates, in OpenGL-space.
	 */
	public final float[] createMesh(BitmapInfo gridSize, BitmapInfo imageSize) {
		this.gridSize = gridSize;
		this.imageSize = imageSize;
		this.meshWidth = this.imageSize.width / gridSize.width;
		this.meshHeight = this.imageSize.height / gridSize.height;

		// NOTE: do not access the this.vertices data structure directly, use
		// the readVertex and writeVertex methods instead!!!
		this.vertices = new float[((this.meshWidth + 1) * (this.meshHeight + 1)) * 2];

		// write vertex coordinates to the 2D vertex array, one at a time
		for (int y = 0; y < this.meshHeight + 1; y++) {
			for (int x = 0; x < this.meshWidth + 1; x++) {
				// write vertex position to the mesh array, starting from
				// origin, continuing to the right until we reach the right end
				// of a line, and then down until we reach the bottom end of a
				// column
				int position = ((x + y * (this.meshWidth + 1)) * 2);
				// Spreads the vertices evenly from -1 to 1; with meshWidth 4, x values 0 to 4 map
				// to -1, -0.5, 0, 0.5 and 1.
				this.vertices[position] = (((float) x / this.meshWidth * 2) - 1f);
				this.vertices[position + 1] = (((float) y / this.meshHeight * 2) - 1f);
			}
		}

		return this.vertices;
	}
}
