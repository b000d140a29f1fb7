package com.bravebex.fatface.model;

import android.graphics.Point;

import com.bravebex.fatface.util.Vector2;

/**
 * Plain holder for detected face points and the target vectors they are moved to; nothing here
 * checks values or links the points to their targets.
 */
public final class FaceInfo {
	private Vector2 pivot;
	/**
	 * Stored as given; no code here reads it to scale anything.
	 */
	private float scale;
	private float eyeDistance;
	private Point leftEye;
	private Point rightEye;
	private Point mouth;
	private Point chin;
	private Vector2 leftEyeTarget;
	private Vector2 rightEyeTarget;
	private Vector2 mouthTarget;
	private Vector2 chinTarget;

	/**
	 * @return the eyeDistance
	 */
	public final float getEyeDistance() {
		return this.eyeDistance;
	}

	/**
	 * @param scale
	 *            the scale to set
	 */
	public final void setScale(float scale) {
		this.scale = scale;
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
	 * @param pivot
	 *            the pivot to set
	 */
	public final void setPivot(Vector2 pivot) {
		this.pivot = pivot;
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
	 * @param leftEyeTarget
	 *            the leftEyeTarget to set
	 */
	public final void setLeftEyeTarget(Vector2 leftEyeTarget) {
		this.leftEyeTarget = leftEyeTarget;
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
	 * @param rightEyeTarget
	 *            the rightEyeTarget to set
	 */
	public final void setRightEyeTarget(Vector2 rightEyeTarget) {
		this.rightEyeTarget = rightEyeTarget;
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
	 * @param mouthTarget
	 *            the mouthTarget to set
	 */
	public final void setMouthTarget(Vector2 mouthTarget) {
		this.mouthTarget = mouthTarget;
	}

	/**
	 * @return the chin
	 */
	public final Point getChin() {
		return this.chin;
	}

	/**
	 * @param chinTarget
	 *            the chinTarget to set
	 */
	public final void setChinTarget(Vector2 chinTarget) {
		this.chinTarget = chinTarget;
	}

	/**
	 * @return the pivot
	 */
	public final Vector2 getPivot() {
		return this.pivot;
	}

	/**
	 * @param eyeDistance
	 *            the eyeDistance to set
	 */
	public final void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}

	/**
	 * @return the scale
	 */
	public final float getScale() {
		return this.scale;
	}

	/**
	 * @return the leftEyeTarget
	 */
	public final Vector2 getLeftEyeTarget() {
		return this.leftEyeTarget;
	}

	/**
	 * @return the rightEyeTarget
	 */
	public final Vector2 getRightEyeTarget() {
		return this.rightEyeTarget;
	}

	/**
	 * @return the mouthTarget
	 */
	public final Vector2 getMouthTarget() {
		return this.mouthTarget;
	}

	/**
	 * @return the chinTarget
	 */
	public final Vector2 getChinTarget() {
		return this.chinTarget;
	}

	@Override
	public final String toString() {
		// Pivot, scale and the four target vectors are left out of this string.
		return "FaceInfo [chinPosition=" + this.chin + ", eyeDistance=" + this.eyeDistance + ", leftEyePosition=" + this.leftEye
				+ ", mouthPosition=" + this.mouth + ", rightEyePosition=" + this.rightEye + "]";
	}
}
