package com.bravebex.fatface.util;

/**
 * Two-dimensional vector.
 * 
 */
public final class Vector2 {
	public float x;

	public float y;

	/**
	 * Create a Nil vector (0, 0).
	 */
	public Vector2() {
		this(0, 0);
	}

	/**
	 * Create a vector with the given coordinates.
	 */
	private Vector2(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Operations named set... write into out and return it; the others allocate a fresh vector and
	 * leave their arguments untouched.
	 */
	public static Vector2 add(final Vector2 a, final Vector2 b) {
		return Vector2.setSum(new Vector2(), a, b);
	}

	/**
	 * Create a vector with the given coordinates.
	 */
	public static Vector2 create(final float x, final float y) {
		return new Vector2(x, y);
	}

	/**
	 * Overwrites out with a - b and returns its length, letting callers reuse a scratch vector.
	 */
	public static float differenceLength(final Vector2 out, final Vector2 a,
			final Vector2 b) {
		return Vector2.length(Vector2.setDifference(out, a, b));
	}

	/**
	 * Create a Vector2 with the given angle and unit length.
	 * 
	 * @return <code>cosa</code>, <code>sina</code>
	 */
	public static Vector2 fromAngle(final float angle) {
		return Vector2.fromComponents((float) Math.cos(angle),
				(float) Math.sin(angle));
	}

	/**
	 * Create a Vector2 with the given components.
	 */
	private static Vector2 fromComponents(final float cosa, final float sina) {
		return new Vector2(cosa, sina);
	}

	/**
	 * Compute the magnitude of the given Vector2.
	 */
	public static float length(final Vector2 v) {
		return (float) Math.sqrt(v.x * v.x + v.y * v.y);
	}

	/**
	 * Example: (0,0) and (4,2) give (2,1).
	 */
	public static Vector2 midpoint(final Vector2 a, final Vector2 b) {
		return Vector2.scale(Vector2.add(a, b), .5f);
	}

	/**
	 * Compute a unit vector in the same direction as the given Vector2.
	 */
	public static Vector2 normalize(final Vector2 v) {
		// A zero vector divides by zero length and yields NaN components.
		return Vector2.scale(v, 1 / Vector2.length(v));
	}

	/**
	 * Rotates a quarter turn counter-clockwise in standard axes: (1,0) becomes (0,1).
	 */
	public static Vector2 perpendicular(final Vector2 v) {
		return Vector2.fromComponents(-v.y, v.x);
	}

	/**
	 * Create a Vector2 with the given components scaled.
	 * 
	 * @return <code>x*s</code>, <code>y*s</code>
	 */
	public static Vector2 scale(final Vector2 a, final float s) {
		return Vector2.fromComponents(a.x * s, a.y * s);
	}

	public static Vector2 setDifference(final Vector2 out, final Vector2 a,
			final Vector2 b) {
		out.x = a.x - b.x;
		out.y = a.y - b.y;
		return out;
	}

	/**
	 * Compute the product of the given Vector2 with a scalar.
	 */
	public static Vector2 setScaled(final Vector2 out, final Vector2 a,
			final float s) {
		out.x = a.x * s;
		out.y = a.y * s;
		return out;
	}

	public static Vector2 setSum(final Vector2 out, final Vector2 a,
			final Vector2 b) {
		out.x = a.x + b.x;
		out.y = a.y + b.y;
		return out;
	}

	public static Vector2 subtract(final Vector2 a, final Vector2 b) {
		return Vector2.setDifference(new Vector2(), a, b);
	}

	/**
	 * Angle in radians from atan2, in the range -pi to pi; (0,1) gives pi/2.
	 */
	public static float angle(final Vector2 a) {
		return (float) Math.atan2(a.y, a.x);
	}

	public static float distance(final Vector2 a, final Vector2 b) {
		return Vector2.differenceLength(new Vector2(), a, b);
	}

	/**
	 * Describe the coordinates as "(x, y)".
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "(" + x + ", " + y + ")";
	}
}
