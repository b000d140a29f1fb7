/*
 * Reads the cached eye, mouth and chin landmarks, derives eye-line geometry from them, and applies
 * a fixed sequence of segment warps and pulls to a Warper mesh built for the output size, around
 * the cheeks, the jaw, the nose sides and a half ring of points near the mouth. The derived
 * geometry is written into the shared FaceInfo cache and read back when the overlays are placed.
 * The mesh vertices are then reordered and mapped from -1..1 to pixels, and start.png from the
 * work directory is drawn through them onto a new bitmap. Two chin images are then multiplied on
 * top, rotated to the eye-line angle. The result and the unmodified start image are saved as
 * full-size and thumbnail JPEGs sharing one timestamp name, and the session is marked rendered
 * with that timestamp as photo id.
 */
package com.bravebex.fatface.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.bravebex.fatface.R;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.errors.FaceSaveException;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.BitmapInfo;
import com.bravebex.fatface.util.BitmapUtils;
import com.bravebex.fatface.util.FileUtils;
import com.bravebex.fatface.util.SessionStore;
import com.bravebex.fatface.util.StoragePaths;
import com.bravebex.fatface.util.Vector2;

/**
 * Every member is static; the working state lives in a local Warper and in the FaceInfo held by
 * AppContext.
 */
@SuppressWarnings({"SuspiciousNameCombination", "SuspiciousToArrayCall"})
/**
 * Compose the original face and modify positions with the delta to create a
 * new face.
 * 
 */
public final class FaceRenderer {

	// Linearly maps value from the range iniStart..iniStop onto finStart..finStop, for example 225
	// in 180..270 onto 10..50 gives 45 * 40 / 90 + 10 = 30.
	private static float mapRange(float value, float iniStart, float iniStop,
			float finStart, float finStop) {
		// Hitting the start of the range returns finStart exactly instead of going through the
		// division.
		if (value == iniStart) {
			return finStart;
		} else {
			return (value - iniStart) * (finStop - finStart)
					/ (iniStop - iniStart) + finStart;
		}
	}

	/**
	 * Render the face.
	 * 
	 * @param context
	 *            context used for resources and the stored face data
	 * @param width
	 *            width of the output image
	 * @param height
	 *            height of the output image
	 */
	public static void render(final Context context, final int width, final int height) {

        // Declared outside the first try so the saving block can use it; the first catch returns,
        // so it is always assigned when the second block runs.
        Bitmap output;

		try {

            /*******************************************************************
             * Calculating the displacement in the image
             ******************************************************************/

            int numberOfCells = 30;
            // Integer division, so width 320 gives cells 10 pixels wide; widths below 30 give a
            // spacing of 0.
            int spacing = width / numberOfCells;

            // The grid size is set before initMesh is called.
            Warper scene = new Warper(width, height);
            scene.setGridSize(new BitmapInfo(spacing, spacing));
            scene.initMesh();

            Vector2 intersection = new Vector2();

            // relate the known ratios on the canvas
            Vector2 rightTempleTarget = Vector2.create(216 * width / 320, 448 * height / 480);
            // Targets are scaled from a 320 by 480 reference canvas with integer arithmetic. At
            // width 320 both lie at y 448 and x 216 and 335, so their distance is 119; the second
            // x lies beyond the image width.
            Vector2 leftTempleTarget = Vector2.create(335 * width / 320, 448 * height / 480);

            BitmapInfo imageSize = new BitmapInfo(width, height);

            // ratios on the loaded picture
            Vector2 imageLeftEye = Vector2.create(AppContext.getInstance(context).getCache().getLeftEye().x, AppContext.getInstance(context).getCache().getLeftEye().y);
            Vector2 imageRightEye = Vector2.create(AppContext.getInstance(context).getCache().getRightEye().x, AppContext.getInstance(context).getCache().getRightEye().y);
            Vector2 imageMouth = Vector2.create(AppContext.getInstance(context).getCache().getMouth().x, AppContext.getInstance(context).getCache().getMouth().y);
            Vector2 imageBottom = Vector2.create(AppContext.getInstance(context).getCache().getChin().x, AppContext.getInstance(context).getCache().getChin().y);

            Log.d("FatBooth", "imageSize width = " + imageSize.width + " height = " + imageSize.height);

            // Landmarks are stored with y growing downward. Each is flipped to height - y so that
            // the geometry below works with y growing upward. The right-named temple takes the
            // cached left eye, and the left-named temple takes the right eye.
            Vector2 rightTemple = Vector2.create(imageLeftEye.x,
                    imageSize.height - imageLeftEye.y);
            Vector2 leftTemple = Vector2.create(imageRightEye.x,
                    imageSize.height - imageRightEye.y);
            Vector2 landmarkMouth = Vector2.create(imageMouth.x,
                    imageSize.height - imageMouth.y);
            Vector2 landmarkBottom = Vector2.create(imageBottom.x,
                    imageSize.height - imageBottom.y);

            // reference and measured distances between the eyes
            float gridEyeDistance = Vector2.distance(rightTempleTarget,
                    leftTempleTarget);
            // Measured eye distance in pixels; divided by the reference distance it gives the
            // scale applied to the pull and warp radii.
            float eyeDistance = Vector2.distance(rightTemple, leftTemple);

            // line through the eyes and its perpendicular
            Vector2 longestLine = Vector2.subtract(leftTemple, rightTemple);
            Vector2 perpendicular = Vector2.perpendicular(longestLine);

            // Offsetting the mouth by the perpendicular vector gives a second point, so the mouth
            // and this point define a line through the mouth.
            Vector2 chin = Vector2.add(landmarkMouth, perpendicular);

            // Find the point of intersection of the eye line with its
            // perpendicular through the mouth
            float xIntersection = ((chin.y - (landmarkMouth.y - chin.y)
                    / (landmarkMouth.x - chin.x)
                    * chin.x) - (rightTemple.y - (longestLine.y / longestLine.x)
                    * rightTemple.x))
                    / ((longestLine.y / longestLine.x) - (landmarkMouth.y - chin.y)
                    / (landmarkMouth.x - chin.x));
            // Both lines are in slope-intercept form. The eye line has slope m1 = longestLine.y /
            // longestLine.x and intercept b1 = rightTemple.y - m1 * rightTemple.x. The mouth line
            // has slope m2 from mouth and chin and intercept chin.y - m2 * chin.x. The crossing is
            // at x = (b2 - b1) / (m1 - m2), and y is read off the eye line.
            float yIntersection = xIntersection
                    * (longestLine.y / longestLine.x)
                    + (rightTemple.y - (longestLine.y / longestLine.x)
                    * rightTemple.x);
            intersection.x = xIntersection;
            intersection.y = yIntersection;

            // With level eyes, for example at (100,300) and (200,300), the mouth line is vertical,
            // its slope divides by zero, and infinity over infinity gives NaN. The midpoint
            // (150,300) is used then.
            if (Float.isNaN(intersection.x) || Float.isNaN(intersection.y)) {
                intersection = Vector2.midpoint(rightTemple, leftTemple);
            }

            // For example, a measured eye distance of 238 against the reference 119 gives a scale
            // of 2, so a 40 * scale pull radius becomes 80.
            float scale = eyeDistance / gridEyeDistance;

            Vector2 eyesToMouth = Vector2.subtract(landmarkMouth, intersection);
            // Points from the left temple to the right temple, the reverse of longestLine;
            // positive multiples move toward the right temple side.
            Vector2 eyesLine = Vector2.subtract(rightTemple, leftTemple);
            Vector2 mouthToChin = Vector2.subtract(landmarkBottom, landmarkMouth);

            // Half the eye distance, used as the unit for both cheekbone factors.
            float offSetRightCheekBone = Vector2.length(longestLine) / 2;
            float offSetLeftCheekBone = Vector2
                    .length(Vector2.subtract(leftTemple, intersection));
            float offSetRightCheekBoneTmp = Vector2.length(Vector2.subtract(
                    rightTemple, intersection));

            // Each factor is the distance from the crossing point to one temple over half the eye
            // distance. Crossings 30 and 70 from the temples with half distance 50 give 0.6 and
            // 1.4, and the second is clamped to 1 below.
            float factorCheekboneRight = offSetRightCheekBoneTmp
                    / offSetRightCheekBone;
            float factorCheekboneLeft = offSetLeftCheekBone
                    / offSetRightCheekBone;

            // Clamping keeps each factor at most 1, so an off-centre crossing can only shorten the
            // offsets on one side, never lengthen them.
            if (factorCheekboneRight > 1.0f) {
                factorCheekboneRight = 1.0f;
            }
            if (factorCheekboneLeft > 1.0f) {
                factorCheekboneLeft = 1.0f;
            }

            Log.d("FatBooth", "scene = " + scene);

            /** Control parameter to select level of smooth of pixels movement */
            scene.setFalloff(1.3f);

            scene.setIterations(5);

            /*******************************************************************
             * Compute for Cheeks
             ******************************************************************/
            Vector2 cheekCenter = Vector2.add(intersection, Vector2.scale(
                    eyesToMouth, 0.5f));
            // The cheek centre is halfway from the crossing point to the mouth, and both cheek
            // warps use a radius of 0.55 of that crossing-to-mouth length.
            float cheekRadius = Vector2.length(eyesToMouth) * 0.55f;

            // The right cheek segment starts 0.8 eye-lines from the centre and runs 0.17 eye-lines
            // further, both shortened by the right factor; the left side mirrors this with
            // negative scales.
            Vector2 deltaR = Vector2.scale(eyesLine, +0.8f * factorCheekboneRight);
            Vector2 cheekRStart = Vector2.add(cheekCenter, deltaR);
            Vector2 mR = Vector2.scale(eyesLine, +0.17f * factorCheekboneRight);
            Vector2 cheekREnd = Vector2.add(cheekRStart, mR);

            scene.warpSegment(cheekRStart, cheekREnd, cheekRadius);

            Vector2 deltaL = Vector2.scale(eyesLine, -0.8f * factorCheekboneLeft);
            Vector2 cheekLStart = Vector2.add(cheekCenter, deltaL);
            Vector2 mL = Vector2.scale(eyesLine, -0.17f * factorCheekboneLeft);
            Vector2 cheekLEnd = Vector2.add(cheekLStart, mL);

            scene.warpSegment(cheekLStart, cheekLEnd, cheekRadius);

            /*******************************************************************
             * Compute for Jaw
             ******************************************************************/
            scene.setFalloff(1.3f);

            // The jaw focus point lies 0.35 eye-lines beyond the temple. It is pulled, then warped
            // along a short 0.045 eye-line segment. The same segment is warped again shifted 0.2
            // of the way toward the mouth with a wider radius; the left jaw repeats this mirrored.
            Vector2 deltaRightJaw = Vector2.scale(eyesLine, +0.35f * factorCheekboneRight);
            Vector2 rightJawFocusPoint = Vector2.add(rightTemple, deltaRightJaw);
            scene.applyPull(rightJawFocusPoint, 40 * scale, 0.5f);

            Vector2 rightJawBase = Vector2.scale(eyesLine, +0.045f * factorCheekboneRight);
            Vector2 rightJawEndPoint = Vector2.add(rightJawFocusPoint, rightJawBase);

            scene.warpSegment(rightJawFocusPoint, rightJawEndPoint, 50 * scale);

            Vector2 rightJawCenter = Vector2.scale(eyesToMouth, 0.2f);
            scene.warpSegment(Vector2.add(rightJawFocusPoint, rightJawCenter),
                    Vector2.add(rightJawEndPoint, rightJawCenter), 60 * scale);

            Vector2 deltaLeftJaw = Vector2.scale(eyesLine, -0.35f * factorCheekboneLeft);
            Vector2 leftJawFocusPoint = Vector2.add(leftTemple, deltaLeftJaw);
            scene.applyPull(leftJawFocusPoint, 40 * scale, 0.5f);

            Vector2 leftJawBase = Vector2.scale(eyesLine, -0.045f * factorCheekboneLeft);
            Vector2 leftJawEndPoint = Vector2.add(leftJawFocusPoint, leftJawBase);

            scene.warpSegment(leftJawFocusPoint, leftJawEndPoint, 50 * scale);

            Vector2 leftJawCenter = Vector2.scale(eyesToMouth, 0.2f);
            scene.warpSegment(Vector2.add(leftJawFocusPoint, leftJawCenter),
                    Vector2.add(leftJawEndPoint, leftJawCenter), 60 * scale);

            // Moves from each temple by -0.8 times the crossing-to-mouth vector, then 0.1
            // eye-lines outward, and pulls there with radius 80 * scale.
            Vector2 rightNoseScale = Vector2.scale(eyesToMouth, -0.8f);
            Vector2 noseRightTemp;
            Vector2 rightNoseEdge = Vector2.scale(eyesLine,
                    +0.1f * factorCheekboneRight);
            noseRightTemp = Vector2.add(rightTemple, rightNoseScale);
            noseRightTemp = Vector2.add(noseRightTemp, rightNoseEdge);
            scene.applyPull(noseRightTemp, 80 * scale, 0.4f);

            Vector2 leftNoseScale = Vector2.scale(eyesToMouth, -0.8f);
            Vector2 leftNoseEdge = Vector2.scale(eyesLine,
                    -0.1f * factorCheekboneLeft);
            Vector2 noseLeftTemp;
            noseLeftTemp = Vector2.add(leftTemple, leftNoseScale);
            noseLeftTemp = Vector2.add(noseLeftTemp, leftNoseEdge);
            scene.applyPull(noseLeftTemp, 80 * scale, 0.4f);

            // Together with the later 2.3 multiplier the nose radius is 1.61 times the
            // mouth-to-chin length, for example 161 for a length of 100.
            float noseRadius = Vector2.length(mouthToChin) * 0.7f;

            // Parallel arrays: for each of the 18 ring points, the segment start, the segment end
            // and the point that sets the damping radius.
            Vector2[] pointsStart = new Vector2[18];
            Vector2[] pointsEnd = new Vector2[18];
            Vector2[] rangeDestroy = new Vector2[18];

            // angle and length of the eye line
            float anglePivotEyes = (float) Math.toDegrees(Vector2.angle(longestLine));
            // The angle is in degrees so it can offset the loop angles, and the ring reaches at
            // most 0.8 of the eye distance toward the sides.
            float lengthPivotEyes = Vector2.length(longestLine) * 0.8f;

            noseRadius *= 2.3f;

            // The ring centre sits on the mouth, moved back along the unit crossing-to-mouth
            // direction by noseRadius / 2.5, for example 64.4 for a radius of 161.
            Vector2 originPointNose = Vector2.add(landmarkMouth,
                    Vector2.scale(Vector2.normalize(eyesToMouth),
                            -noseRadius / 2.5f));

            float pivotX, factor;
            // Steps alpha over half a circle from 180 to 360 degrees past the eye-line angle in 17
            // steps of about 10.59 degrees; indices 0 to 8 fall in the first quarter and 9 to 17
            // in the second.
            for (int i = 0; i < 18; i++) {
                float alpha = i * (180.0f / 17.0f) + 180.0f + anglePivotEyes;
                float x = (float) Math.toRadians(alpha);

                if (alpha < 270.0f + anglePivotEyes) {
                    // The first-quarter outward factor peaks at 0.33 at 237 degrees past the eye
                    // angle and drops to 0 at 180, so at index 0 the segment end equals its start.
                    factor = 0.33f - 0.33f * Math.abs(237.0f + anglePivotEyes - alpha) / 57.0f;
                    // The radius runs from the right-scaled eye length at 180 degrees to
                    // noseRadius at 270; at index 0 the early return in mapRange gives exactly the
                    // eye length.
                    pivotX = mapRange(alpha, 180.0f + anglePivotEyes,
                            270.0f + anglePivotEyes,
                            lengthPivotEyes * factorCheekboneRight, noseRadius);
                } else {
                    // The second quarter mirrors the first, with the factor peaking at 303 degrees
                    // and the radius running from noseRadius at 270 to the left-scaled eye length
                    // at 360.
                    factor = 0.33f - 0.33f * Math.abs(360.0f + anglePivotEyes - 57.0f - alpha) / 57.0f;
                    pivotX = mapRange(alpha, 360.0f + anglePivotEyes,
                            270.0f + anglePivotEyes,
                            lengthPivotEyes * factorCheekboneLeft, noseRadius);
                }

                Vector2 v = Vector2.fromAngle(x);
                v = Vector2.scale(v, pivotX);
                Vector2 w1 = Vector2.add(originPointNose, v);
                // w1 lies at distance pivotX from the centre, w2 extends it outward by factor
                // times pivotX, and the damping point sits at 0.77 of pivotX.
                Vector2 w2 = Vector2.add(w1, Vector2.scale(v, factor));

                pointsStart[i] = w1;
                pointsEnd[i] = w2;
                rangeDestroy[i] = Vector2.add(originPointNose,
                        Vector2.scale(v, 0.77f));
            }

            // The 36 ring warps use a falloff of 1 and a single iteration each, instead of the 1.3
            // and 5 used for the cheek and jaw warps.
            scene.setFalloff(1);
            scene.setIterations(1);

            // sweep the points around the nose forward, then backward
            for (int j = 0; j < 2; j++) {
                int indexStart, indexEnd, incr;
                if (j % 2 == 0) {
                    indexStart = 0;
                    indexEnd = 17;
                    incr = 1;
                } else {
                    indexStart = 17;
                    indexEnd = 0;
                    incr = -1;
                }

                // The loop has no condition. The check at its end breaks only after the index
                // equal to indexEnd is processed, so each pass covers all 18 points, either 0 up
                // to 17 or 17 down to 0.
                for (int i = indexStart;; i += incr) {
                    Vector2 s1 = pointsStart[i];
                    Vector2 s2 = pointsEnd[i];
                    Vector2 s3 = rangeDestroy[i];

                    Vector2 sector = Vector2.subtract(s2, s1);
                    float radius = Vector2.length(Vector2.subtract(
                            originPointNose, s1));

                    // With s = |sector|, p1 is 0.8s along the sector and displacement is always
                    // 1.7s. For s = 10, the forward pass warps from p1 over 2.55, and the backward
                    // pass (j = 1) starts 3.145 further out.
                    Vector2 p1 = Vector2.add(s1, Vector2.scale(sector, 0.8f));
                    float displacement = Vector2.distance(p1, Vector2.add(s2,
                            Vector2.scale(sector, 1.5f)));

                    Vector2 start = Vector2.add(p1,
                            Vector2.scale(Vector2.normalize(sector),
                                    (displacement / 2) * j * 0.37f));
                    Vector2 end = Vector2.add(start, Vector2.scale(
                            Vector2.normalize(sector), (displacement / 2) * 0.3f));

                    float noseTipRadius = Vector2.distance(s3, originPointNose);

                    // The nose tip is set as the mesh target for this point's segment warp, which
                    // damps the movement near it, and cleared again afterwards. Each warp starts
                    // from the mesh produced by the previous point.
                    scene.mesh.setTarget(originPointNose, noseTipRadius);
                    // The warp radius is 0.8 times the ring point's distance from the centre, and
                    // the damping target radius is 0.77 of it.
                    scene.warpSegment(start, end, radius * 0.8f);
                    scene.mesh.clearTarget();

                    if ((j % 2 == 0 && i >= indexEnd)
                            || (j % 2 != 0 && i <= indexEnd)) {
                        break;
                    }
                }
            }

            // pull around the cheek center
            Vector2 editScale = Vector2.scale(eyesToMouth, 0.5f);
            // This point is computed the same way as the cheek centre, so this pull is centred on
            // the cheek centre.
            Vector2 editStartPoint = Vector2.add(intersection, editScale);
            scene.applyPull(editStartPoint, 40 * scale, 0.5f);

            // pull around the eye-line intersection
            scene.applyPull(intersection, scale * 50, 0.6f);

            // Derived values are written into the shared cache and read back below.
            final FaceInfo faceInfo = AppContext.getInstance(context).getCache();
            // The eye line stored here is longestLine, and the nose radius is the value already
            // multiplied by 2.3.
            faceInfo.setEyeLine(longestLine);
            faceInfo.setNoseRadius(noseRadius);
            faceInfo.setEyeDistance(eyeDistance);
            faceInfo.setMouthPosition(landmarkMouth);
            faceInfo.setMouthToChin(mouthToChin);
            faceInfo.setNoseOrigin(originPointNose);
            faceInfo.setEyesToMouth(eyesToMouth);


            // ****************************************************************************
            // FACE RENDERING
            // ****************************************************************************


            final Bitmap startImage = FileUtils.loadBitmap(StoragePaths.workPath
                    + "start.png", 0);
            // start of the face deformation process
            output = Bitmap.createBitmap(width, height, startImage.getConfig());
            // The output has the requested size and the start image's pixel config, and all
            // drawing below goes onto it through this canvas.
            final Canvas canvas = new Canvas(output);
            final Paint warpPaint = new Paint();
            warpPaint.setFilterBitmap(true);
            warpPaint.setAntiAlias(true);

            // This is the mesh's own array, not a copy, so the passes below rewrite the mesh
            // vertices in place; the vertices are interleaved x,y pairs stored row by row, with
            // meshWidth + 1 per row.
            float[] verts = scene.mesh.vertices;


            // flip the mesh vertices in both directions, keeping the y column

            float[] prevVerts = verts.clone();
            // Source values come from the clone because rows read from the other end would
            // otherwise already be overwritten. In a 3 by 3 grid, vertex (0,0) takes x from (2,2)
            // and y from (2,0).
            for (int i = 0; i < scene.meshHeight + 1; i++) {
                for (int j = 0; j < scene.meshWidth + 1; j++) {
                    int newj = scene.meshWidth - j;
                    int newi = scene.meshHeight - i;
                    int idx = ((scene.meshWidth + 1) * i + j) * 2;
                    int newidx = ((scene.meshWidth + 1) * newi + newj) * 2;
                    int newidx2 = ((scene.meshWidth + 1) * newi + j) * 2;
                    verts[idx] = prevVerts[newidx];
                    verts[idx + 1] = prevVerts[newidx2 + 1];
                }
            }

            // mirror the x coordinates within each row
            prevVerts = verts.clone();
            // Combined with the previous pass, the two column mirrors cancel for x. Each vertex
            // ends up with both coordinates from row meshHeight - i in the same column, which is a
            // vertical flip of the rows.
            for (int i = 0; i < scene.meshHeight + 1; i++) {
                for (int j = 0; j < scene.meshWidth + 1; j++) {
                    int newj = scene.meshWidth - j;
                    int idx = ((scene.meshWidth + 1) * i + j) * 2;
                    int newidx = ((scene.meshWidth + 1) * i + newj) * 2;
                    verts[idx] = prevVerts[newidx];
                }
            }

            // map the vertices from [-1, 1] to image coordinates
            for (int i = 0; i < scene.meshHeight + 1; i++) {
                for (int j = 0; j < scene.meshWidth + 1; j++) {
                    int idx = ((scene.meshWidth + 1) * i + j) * 2;
                    // x maps -1..1 to 0..width and y maps -1..1 to height..0, so with width 320 an
                    // x of 0.5 becomes 240 and a y of 1 becomes 0.
                    verts[idx] = width * (verts[idx] / 2.0f + 0.5f);
                    verts[idx + 1] = height
                            - height * (verts[idx + 1] / 2.0f + 0.5f);
                }
            }

            // end of the face deformation process
            canvas.drawBitmapMesh(startImage, scene.meshWidth,
                    scene.meshHeight, verts, 0, null, 0, warpPaint);

            final Paint chinPaint = new Paint();
            // Filtering is off for the chin overlays, unlike the warp paint.
            chinPaint.setFilterBitmap(false);
            chinPaint.setAntiAlias(true);
            final Bitmap chinIm = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.compute_chin);
            final Bitmap chinShadowIm = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.compute_chin_shadow);
            FaceInfo info;
            Vector2 storedEyeLine;

            // Reads the same cache again, after the derived values above were written into it.
            info = AppContext.getInstance(context).getCache();

            // read back the values stored above
            float angle, xSize, storedEyeDistance, selectionSize;
            storedEyeLine = info.getEyeLine();
            float storedNoseRadius = info.getNoseRadius();
            storedEyeDistance = info.getEyeDistance();

            Vector2 storedMouth = info.getMouthPosition();
            Vector2 storedMouthToChin = info.getMouthToChin();
            Vector2 storedNoseOrigin = info.getNoseOrigin();
            Vector2 storedEyesToMouth = info.getEyesToMouth();

            // The geometry was flipped to y-up with height - y, so the eye-line angle is negated
            // for the y-down canvas; it stays in radians until the rotate call converts it.
            angle = -1 * Vector2.angle(storedEyeLine);

            // start of Chin1
            chinPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.MULTIPLY));

            // The first overlay is 1.2 eye distances wide and 0.55 nose radii tall, for example
            // 120 by 88 pixels for 100 and 161 after the int casts.
            xSize = storedEyeDistance * 1.2f;
            selectionSize = storedNoseRadius * 0.55f;

            // The anchor lies 40 percent of the way from the mouth to the chin; the rectangle is
            // centred on it horizontally, with its top edge on it once converted back with height
            // - y.
            Vector2 selection = Vector2.add(storedMouth, Vector2.scale(
                    storedMouthToChin, 0.4f));
            // Saving and restoring around the rotation keeps it from affecting the second overlay.
            canvas.save();


            Rect chinRect1f = new Rect(
                    (int) (selection.x - xSize / 2),
                    (int) (height - selection.y),
                    (int) (xSize / 2 + selection.x),
                    (int) (height - selection.y + selectionSize));

            canvas.rotate((float) Math.toDegrees(angle), selection.x,
                    height - selection.y);
            // A null source rectangle scales the whole image into the rectangle, and MULTIPLY
            // darkens the warped face beneath it.
            canvas.drawBitmap(chinIm, null, chinRect1f, chinPaint);
            canvas.restore();


            // start of Chin2
            chinPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

            // The second overlay is twice as wide as the first and 0.9 nose radii tall.
            xSize = storedEyeDistance * 2.4f;
            selectionSize = storedNoseRadius * 0.9f;

            // The second overlay is placed 1.6 * noseRadius along the eyes-to-mouth
            // direction, measured from the nose origin. Its bottom edge is at that point.
            Vector2 direction = Vector2.normalize(storedEyesToMouth);
            direction = Vector2.scale(direction, storedNoseRadius * 1.6f);
            selection = Vector2.add(storedNoseOrigin, direction);
            canvas.save();

            Rect chinRect = new Rect(
                    (int) (selection.x - xSize / 2),
                    (int) (height - selection.y - selectionSize),
                    (int) (xSize / 2 + selection.x),
                    (int) (height - selection.y));

            // Rotation is about the bottom centre of this rectangle, whereas the first overlay
            // turns about its top centre.
            canvas.rotate((float) Math.toDegrees(angle), selection.x,
                    height - selection.y);
            canvas.drawBitmap(chinShadowIm, null, chinRect, chinPaint);
            canvas.restore();
        } catch (FaceLoadException ex) {
            // A load failure leaves the method before any file is written or the session is
            // changed.
            return;
        }

		// Any failure here skips the remaining saves and the session update, since the catch
		// swallows it.
		try {
            // One timestamp names all four files, as t_r.jpg for the rendered image and t_o.jpg
            // for the original, in both the photo and thumbnail folders.
            long curTime = System.currentTimeMillis();
            FileUtils.saveBitmap(output, StoragePaths.photoDir,
                    curTime + "_r.jpg",
                    Bitmap.CompressFormat.JPEG, 70);
            // Thumbnails are a third of the width with the aspect kept in integer arithmetic; 320
            // by 480 gives 106 by 159.
            final Bitmap small = BitmapUtils.resize(output, width / 3,
                    (width / 3 * height) / width);
            FileUtils.saveBitmap(small, StoragePaths.thumbDir,
                    curTime + "_r.jpg",
                    Bitmap.CompressFormat.JPEG, 50);
            small.recycle();

            // The original is reloaded from the work directory rather than reusing the bitmap
            // loaded for rendering.
            final Bitmap startImage = FileUtils.loadBitmap(StoragePaths.workPath
                    + "start.png", 0);

            FileUtils.saveBitmap(startImage, StoragePaths.photoDir,
                    curTime + "_o.jpg",
                    Bitmap.CompressFormat.JPEG, 70);
            final Bitmap smallOriginal = BitmapUtils.resize(startImage,
                    width / 3, (height * (width / 3)) / width);
            FileUtils.saveBitmap(smallOriginal, StoragePaths.thumbDir,
                    curTime + "_o.jpg",
                    Bitmap.CompressFormat.JPEG, 50);
            smallOriginal.recycle();

            // mark in the state machine that the face was created
            SessionStore.getInstance(context).setMode("rendered");
            // The photo id is the same timestamp string used in the file names, so it matches the
            // saved files.
            SessionStore.getInstance(context).setPhotoId(
                    String.valueOf(curTime));
        } catch (FaceSaveException | FaceLoadException ex) {
            // failures while saving are ignored
        }
	}

}
