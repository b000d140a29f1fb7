package com.bravebex.fatface.model;

import android.graphics.Point;

import com.bravebex.fatface.util.Vector2;

/**
 * Plain holder for the face points placed on the photo and the values FaceRenderer derives from
 * them (in its space, with y growing upward); nothing here checks values.
 */
public final class FaceInfo {
	private Vector2 eyeLine;
	private float noseRadius;
	private float eyeDistance;
	private Point leftEye;
	private Point rightEye;
	private Point mouth;
	private Point chin;
	private Vector2 mouthPosition;
	private Vector2 mouthToChin;
	private Vector2 noseOrigin;
	private Vector2 eyesToMouth;

	/**
	 * @return the eyeDistance
	 */
	public final float getEyeDistance() {
		return this.eyeDistance;
	}

	/**
	 * @param noseRadius
	 *            the noseRadius to set
	 */
	public final void setNoseRadius(float noseRadius) {
		this.noseRadius = noseRadius;
	}

	/**
	 * @param eyeDistance
	 *            the eyeDistance to set
	 */
	public final void setEyeDistance(int eyeDistance) {
		// An int overload stores the value widened to float, the same as the float setter below.
		this.eyeDistance = eyeDistance;
	}

	/**
	 * @param leftEye
	 *            the leftEye to set
	 */
	public final void setLeftEye(Point leftEye) {
		this.leftEye = leftEye;
	}

	/**
	 * @param eyeLine
	 *            the eyeLine to set
	 */
	public final void setEyeLine(Vector2 eyeLine) {
		this.eyeLine = eyeLine;
	}

	/**
	 * @return the leftEye
	 */
	public final Point getLeftEye() {
		return this.leftEye;
	}

	/**
	 * @param rightEye
	 *            the rightEye to set
	 */
	public final void setRightEye(Point rightEye) {
		this.rightEye = rightEye;
	}

	/**
	 * @param mouthPosition
	 *            the mouthPosition to set
	 */
	public final void setMouthPosition(Vector2 mouthPosition) {
		this.mouthPosition = mouthPosition;
	}

	/**
	 * @return the rightEye
	 */
	public final Point getRightEye() {
		return this.rightEye;
	}

	/**
	 * @param mouth
	 *            the mouth to set
	 */
	public final void setMouth(Point mouth) {
		this.mouth = mouth;
	}

	/**
	 * @param mouthToChin
	 *            the mouthToChin to set
	 */
	public final void setMouthToChin(Vector2 mouthToChin) {
		this.mouthToChin = mouthToChin;
	}

	/**
	 * @return the mouth
	 */
	public final Point getMouth() {
		return this.mouth;
	}

	/**
	 * @param chin
	 *            the chin to set
	 */
	public final void setChin(Point chin) {
		this.chin = chin;
	}

	/**
	 * @param noseOrigin
	 *            the noseOrigin to set
	 */
	public final void setNoseOrigin(Vector2 noseOrigin) {
		this.noseOrigin = noseOrigin;
	}

	/**
	 * @return the chin
	 */
	public final Point getChin() {
		return this.chin;
	}

	/**
	 * @param eyesToMouth
	 *            the eyesToMouth to set
	 */
	public final void setEyesToMouth(Vector2 eyesToMouth) {
		this.eyesToMouth = eyesToMouth;
	}

	/**
	 * @return the eyeLine
	 */
	public final Vector2 getEyeLine() {
		return this.eyeLine;
	}

	/**
	 * @param eyeDistance
	 *            the eyeDistance to set
	 */
	public final void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}

	/**
	 * @return the noseRadius
	 */
	public final float getNoseRadius() {
		return this.noseRadius;
	}

	/**
	 * @return the mouthPosition
	 */
	public final Vector2 getMouthPosition() {
		return this.mouthPosition;
	}

	/**
	 * @return the mouthToChin
	 */
	public final Vector2 getMouthToChin() {
		return this.mouthToChin;
	}

	/**
	 * @return the noseOrigin
	 */
	public final Vector2 getNoseOrigin() {
		return this.noseOrigin;
	}

	/**
	 * @return the eyesToMouth
	 */
	public final Vector2 getEyesToMouth() {
		return this.eyesToMouth;
	}

	@Override
	public final String toString() {
		// The derived values are left out of this string.
		return "FaceInfo [chinPosition=" + this.chin + ", eyeDistance=" + this.eyeDistance + ", leftEyePosition=" + this.leftEye
				+ ", mouthPosition=" + this.mouth + ", rightEyePosition=" + this.rightEye + "]";
	}
}
