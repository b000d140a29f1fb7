/*
 * Lets the user drag two eye markers, a mouth marker and a chin marker over a face photo, then
 * submit them with a ready button. The constructor makes this view its own surface callback and
 * creates a DrawThread, which surfaceCreated starts and surfaceDestroyed stops. onDraw therefore
 * runs repeatedly on that thread, while onTouchEvent on the UI thread updates the selection, drag
 * offsets, loupe position and popup state that onDraw reads. Call setViewWidth and setViewHeight
 * before loadFace, and loadFace before any drawing or touch, since both use what it creates.
 */
package com.bravebex.fatface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.fatface.R;
import com.bravebex.fatface.model.Coordinates;
import com.bravebex.fatface.model.FaceInfo;
import com.bravebex.fatface.activities.PlaceMarkersActivity;
import com.bravebex.fatface.errors.FaceLoadException;
import com.bravebex.fatface.util.AppContext;
import com.bravebex.fatface.util.FileUtils;

/**
 * Class contains the view that provides all controls for marker placement
 */
public class FaceMarkersView extends SurfaceView implements SurfaceHolder.Callback {
    // Global variables
    private DrawThread drawThread;
    /**
     * Bitmaps are decoded once, in the constructor or loadFace, and reused every frame; maskedFace
     * is a shifted copy of face used only inside the loupe.
     */
    private Bitmap face, background, eyeBitmap, eyeOverlay, mouthOverlay;
    private Bitmap messageBitmap, labelBackground, eyeMask, mouthMask;
    private Bitmap maskedFace, readyOnBitmap, readyOffBitmap;
    private Paint paint, maskPaint;
    private FaceInfo faceLandmarks;
    /**
     * Draggable markers; their current positions, read back through the getters, are what this
     * view produces.
     */
    private Coordinates chinMarker, mouthMarker, rightEyeMarker, leftEyeMarker;
    private Coordinates readyButtonMarker;
    /**
     * Marker held by the current touch, or null; it may be readyButtonMarker, which is hit-tested
     * like a marker but never moved.
     */
    private Coordinates selectedMarker;
    private Context context;
    private PlaceMarkersActivity activity;
    /**
     * dragOffsetX/Y keep the distance from the touch point to the held marker's centre, so the
     * marker does not jump under the finger.
     */
    private int touchX, touchY, dragOffsetX, dragOffsetY, eyeOverlayWidth;
    private int viewWidth, viewHeight, mouthOverlayWidth, mouthOverlayHeight;
    /**
     * overlayX/Y are the top-left of the loupe, set in onTouchEvent; popupY starts at -40, above
     * the top edge, and onDraw slides the message popup in from there.
     */
    private int overlayX, overlayY, popupY = -40;
    /**
     * popupRising turns false on the first selection, after which the popup slides out and
     * popupVisible becomes false for good.
     */
    private boolean popupVisible = true, popupRising = true, readyPressed = false;

    public FaceMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        selectedMarker = null;
        dragOffsetX = 0;
        dragOffsetY = 0;
        // Landmarks are read from the app cache once, here; loadFace turns them into the starting
        // marker positions.
        faceLandmarks = AppContext.getInstance(context).getCache();
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_background);
        // Registering as the callback ties the draw thread's start and stop to the surface
        // lifecycle.
        getHolder().addCallback(this);
        // The view is both the thread's view and its draw target, so the thread calls this class's
        // onDraw on every pass.
        drawThread = new DrawThread(this, getHolder(), this);
        setFocusable(true);
    }

    /**
     * Returns the live marker object, so its position includes any dragging done so far.
     */
    public final Coordinates getLeftEyeMarker() {
        return this.leftEyeMarker;
    }

    /**
     * Must be called before loadFace, which places the ready button using this width.
     */
    public final void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public final void setActivity(PlaceMarkersActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the face bitmap from filePath, then builds the paints, loupe resources and markers,
     * replacing any earlier values of these fields.
     */
    public final void loadFace(String filePath) throws FaceLoadException {
        face = FileUtils.loadBitmap(filePath, 0);

        // Initalize paints
        maskPaint = new Paint();
        // SRC_IN keeps the face only where the layer already has pixels, which means inside the
        // loupe mask that onDraw draws first.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.grey_light));
        paint.setStyle(Style.FILL);
        // Text size scales with the view height: 1140 px gives 30, and a viewHeight still at 0
        // would give 0.
        paint.setTextSize(viewHeight / 38);

        eyeOverlay = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_loupe_eye_overlay);
        mouthOverlay = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_loupe_mouth_overlay);
        messageBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_message);
        labelBackground = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_loupe_label_background);

        // eyeOverlayWidth sizes the eye loupe; it also sets the face shift below and the loupe
        // offsets in onTouchEvent.
        eyeOverlayWidth = eyeOverlay.getWidth();
        eyeMask =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_loupe_eye_mask);
        mouthOverlayWidth = mouthOverlay.getWidth();
        mouthOverlayHeight = mouthOverlay.getHeight();
        mouthMask =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_loupe_mouth_mask);

        // Copy of the face shifted up by eyeOverlayWidth/2 + eyeOverlayWidth/6. With width 120 the
        // shift is 80, and the eye loupe's middle sits 80 above the marker centre, where the
        // shifted pixel under the marker lands.
        Bitmap tempBitmap =
                Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        // Local paint, separate from the field, used only for this copy.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempCanvas.drawBitmap(face, 0, -eyeOverlayWidth / 2 - eyeOverlayWidth / 6, paint);
        maskedFace = tempBitmap;

        eyeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eye);
        Bitmap mouthBitmap =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_mouth);
        Bitmap chinBitmap =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_chin);

        leftEyeMarker =
                new Coordinates(eyeBitmap, faceLandmarks.getLeftEye().x, faceLandmarks.getRightEye().y);
        // Markers start from the cached landmark positions; both eye markers share one bitmap.
        rightEyeMarker =
                new Coordinates(eyeBitmap, faceLandmarks.getRightEye().x, faceLandmarks.getRightEye().y);
        mouthMarker = new Coordinates(mouthBitmap, faceLandmarks.getMouth().x, faceLandmarks.getMouth().y);
        chinMarker = new Coordinates(chinBitmap, faceLandmarks.getChin().x, faceLandmarks.getChin().y);

        readyOnBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_bt_ready_on);
        readyOffBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.markers_bt_ready_off);
        // The ready button is a Coordinates so that contains() can hit-test it like the markers;
        // it is centred horizontally, a sixth of its height above the bottom, where onDraw draws it.
        readyButtonMarker = new Coordinates(readyOffBitmap, viewWidth / 2,
                viewHeight - readyOnBitmap.getHeight() / 6 - readyOnBitmap.getHeight() / 2);
    }

    public final Coordinates getRightEyeMarker() {
        return this.rightEyeMarker;
    }

    /**
     * Must be called before loadFace, which reads the height for the text size and the ready
     * button position.
     */
    public final void setViewHeight(int height) {
        this.viewHeight = height;
    }

    public final Coordinates getMouthMarker() {
        return this.mouthMarker;
    }

    public final Coordinates getChinMarker() {
        return this.chinMarker;
    }

    /**
     * Draws one frame on the draw thread in layers: face and message popup, then background, ready
     * button and markers. After them come the held marker's label and then the loupe, so each
     * later draw covers earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(face, 0, 0, paint);
        // Each frame moves the popup by a 96th of the view height. With height 960 it rises 10 px
        // a frame from -40 and stops at 80 after 12 frames. Once popupRising is false it falls
        // back to -40, and the next frame hides it.
        if (popupVisible) {
            if (popupRising) {
                if (popupY < viewHeight / 12) {
                    popupY += viewHeight / 96;
                }
            } else {
                if (popupY > -40) {
                    popupY -= viewHeight / 96;
                } else {
                    popupVisible = false;
                }
            }
            canvas.drawBitmap(messageBitmap, (viewWidth / 2) - (messageBitmap.getWidth() / 2), popupY,
                    paint);
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(context.getString(R.string.markers_info_popup_one), viewWidth / 2
                    - (messageBitmap.getWidth() / 5), popupY + (viewHeight / 14), paint);
            canvas.drawText(context.getString(R.string.markers_info_popup_two), viewWidth / 2
                    - (messageBitmap.getWidth() / 5), popupY + (viewHeight / 14) + (viewHeight / 30), paint);
        }

        // The background covers the whole view after the face and popup, so those show only
        // through its transparent parts.
        canvas.drawBitmap(background, null, new Rect(0, 0, viewWidth, viewHeight), paint);

        // Both states use one rectangle, centred horizontally with its bottom a sixth of the
        // button height above the view bottom; it matches readyButtonMarker's centre.
        if (readyPressed) {
            canvas.drawBitmap(readyOnBitmap, null, new Rect((viewWidth / 2) - (readyOnBitmap.getWidth() / 2),
                    (viewHeight - readyOnBitmap.getHeight()) - readyOnBitmap.getHeight() / 6, (viewWidth / 2)
                            + (readyOnBitmap.getWidth() / 2), (viewHeight) - readyOnBitmap.getHeight() / 6),
                    paint);
        } else {
            canvas.drawBitmap(readyOffBitmap, null, new Rect((viewWidth / 2) - (readyOffBitmap.getWidth() / 2),
                    (viewHeight - readyOffBitmap.getHeight()) - readyOffBitmap.getHeight() / 6, (viewWidth / 2)
                            + (readyOffBitmap.getWidth() / 2), (viewHeight) - readyOffBitmap.getHeight() / 6),
                    paint);
        }

        // Draw eye locators and angle of face
        canvas.drawBitmap(leftEyeMarker.getBitmap(), leftEyeMarker.getLeft(), leftEyeMarker.getTop(),
                paint);
        canvas.drawBitmap(rightEyeMarker.getBitmap(), rightEyeMarker.getLeft(), rightEyeMarker.getTop(),
                paint);
        // Tilt of the eye line in degrees, taken from the markers' top-left positions. A left eye
        // at top 100, left 50 and a right eye at top 90, left 150 give atan2(10, 100), about 5.7
        // degrees. Mouth and chin are then drawn rotated by -5.7 about their own centres,
        // following that line.
        double rotationDegrees =
                (Math.atan2(leftEyeMarker.getTop() - rightEyeMarker.getTop(), rightEyeMarker.getLeft()
                        - leftEyeMarker.getLeft()) * (180 / Math.PI));

        canvas.save();
        canvas.rotate(-(float) rotationDegrees, mouthMarker.getLeft() + mouthMarker.getImage().getWidth()
                / 2, mouthMarker.getTop() + mouthMarker.getImage().getHeight() / 2);
        canvas.drawBitmap(mouthMarker.getBitmap(), mouthMarker.getLeft(), mouthMarker.getTop(), paint);
        canvas.restore();

        canvas.save();
        canvas.rotate(-(float) rotationDegrees, chinMarker.getLeft() + chinMarker.getImage().getWidth() / 2,
                chinMarker.getTop() + chinMarker.getImage().getHeight() / 2);
        canvas.drawBitmap(chinMarker.getBitmap(), chinMarker.getLeft(), chinMarker.getTop(), paint);
        canvas.restore();

        // The ready button gets no label; each label is centred over its marker and raised
        // eyeOverlayWidth above the marker top, with per-marker divisors of the background height
        // fine-tuning its height.
        if ((selectedMarker != null) && (selectedMarker != readyButtonMarker)) {
            paint.setTextAlign(Align.CENTER);

            // Draw label for the selected marker
            double popUpX, popUpY;
            if (selectedMarker == leftEyeMarker) {
                popUpX =
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2 - labelBackground
                                .getWidth() / 2;
                popUpY =
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 1.2f;
                canvas.drawBitmap(labelBackground, (float) popUpX, (float) popUpY, paint);
                canvas.drawText(context.getString(R.string.markers_left_eye),
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2,
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 10, paint);
            }
            else if (selectedMarker == rightEyeMarker) {
                popUpX =
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2 - labelBackground
                                .getWidth() / 2;
                popUpY =
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 1.2f;
                canvas.drawBitmap(labelBackground, (float) popUpX, (float) popUpY, paint);
                canvas.drawText(context.getString(R.string.markers_right_eye),
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2,
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 10, paint);
            }
            else if (selectedMarker == mouthMarker) {
                popUpX =
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2 - labelBackground
                                .getWidth() / 2;

                popUpY =
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 1.1f;
                canvas.drawBitmap(labelBackground, (float) popUpX, (float) popUpY, paint);
                canvas.drawText(context.getString(R.string.markers_mouth),
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2,
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 6, paint);
            }
            else if (selectedMarker == chinMarker) {
                popUpX =
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2 - labelBackground
                                .getWidth() / 2;

                popUpY =
                        selectedMarker.getTop() - eyeOverlayWidth - labelBackground.getHeight() / 1.4f;
                canvas.drawBitmap(labelBackground, (float) popUpX, (float) popUpY, paint);
                canvas.drawText(context.getString(R.string.markers_chin),
                        selectedMarker.getLeft() + selectedMarker.getImage().getWidth() / 2,
                        selectedMarker.getTop() - eyeOverlayWidth, paint);
            }
        }

        // Draw to image loupe
        if ((selectedMarker == leftEyeMarker) || (selectedMarker == rightEyeMarker)) {
            // Draw loupe background
            canvas.drawBitmap(eyeOverlay, (overlayX + (eyeOverlayWidth / 2) - (eyeOverlay.getWidth() / 2)),
                    (overlayY + (eyeOverlayWidth / 2) - (eyeOverlay.getHeight() / 2)), paint);
        }
        // Mouth and chin share the mouth loupe frame, centred on the mouthOverlayWidth by
        // mouthOverlayHeight box at overlayX/Y.
        if ((selectedMarker == mouthMarker) || (selectedMarker == chinMarker)) {
            // Draw loupe background
            canvas.drawBitmap(mouthOverlay,
                    (overlayX + (mouthOverlayWidth / 2) - (mouthOverlay.getWidth() / 2)),
                    (overlayY + (mouthOverlayHeight / 2) - (mouthOverlay.getHeight() / 2)), paint);

        }

        // Layer save flags 5: matrix and alpha layer
        int layer =
                canvas.saveLayer(0, 0, face.getWidth(), face.getHeight(), null, 5);
        // Inside the offscreen layer the mask goes down first, then the shifted face with SRC_IN,
        // so only face pixels under the mask show. With no marker held the layer stays empty and
        // the face draw leaves nothing.
        if ((selectedMarker == leftEyeMarker) || (selectedMarker == rightEyeMarker)) {
            canvas.drawBitmap(eyeMask, overlayX, overlayY, null);
        }
        else if ((selectedMarker == mouthMarker) || (selectedMarker == chinMarker)) {
            canvas.drawBitmap(mouthMask, overlayX, overlayY, null);
        }
        canvas.drawBitmap(maskedFace, 0, 0, maskPaint);
        // Compositing the layer back puts the masked face over the loupe frame.
        canvas.restoreToCount(layer);

        // The held marker's icon is drawn at the loupe centre, over the face pixels that lie under
        // the marker.
        if ((selectedMarker == leftEyeMarker) || (selectedMarker == rightEyeMarker)) {
            canvas.drawBitmap(eyeBitmap,
                    (overlayX + (eyeOverlayWidth / 2) - (eyeBitmap.getWidth() / 2)),
                    (overlayY + (eyeOverlayWidth / 2) - (eyeBitmap.getHeight() / 2)), paint);
        }
        // Mouth and chin icons are tilted by the eye-line angle here too, about the loupe centre.
        if ((selectedMarker == mouthMarker) || (selectedMarker == chinMarker)) {
            if (selectedMarker == mouthMarker) {
                canvas.save();
                canvas.rotate(-(float) rotationDegrees, overlayX + (mouthOverlayWidth / 2), overlayY
                        + (mouthOverlayHeight / 2));
                canvas.drawBitmap(mouthMarker.getImage(),
                        overlayX + (mouthOverlayWidth / 2) - (mouthMarker.getImage().getWidth() / 2),
                        overlayY + (mouthOverlayHeight / 2) - (mouthMarker.getImage().getHeight() / 2), paint);
                canvas.restore();
            }
            else if (selectedMarker == chinMarker) {
                canvas.save();
                canvas.rotate(-(float) rotationDegrees, overlayX + (mouthOverlayWidth / 2), overlayY
                        + (mouthOverlayHeight / 2));
                canvas.drawBitmap(chinMarker.getImage(),
                        overlayX + (mouthOverlayWidth / 2) - (chinMarker.getImage().getWidth() / 2),
                        overlayY + (mouthOverlayHeight / 2) - (chinMarker.getImage().getHeight() / 2), paint);
                canvas.restore();
            }
        }
    }

    /**
     * Handles press, drag and release on the UI thread, changing only state that onDraw reads on
     * its next pass; it always returns true, so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        // If finger pressed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit tests run in this order, so where markers overlap the left eye wins, then right
            // eye, mouth, chin and the ready button. A press that hits none leaves selectedMarker
            // as it was, which is null after the previous release.
            if (leftEyeMarker.contains(touchX, touchY)) {
                // With centre (200, 300) and a press at (210, 295) the offset is (-10, 5); a move
                // to (230, 320) then puts the centre at (220, 325).
                dragOffsetX = leftEyeMarker.getCenterX() - touchX;
                dragOffsetY = leftEyeMarker.getCenterY() - touchY;
                selectedMarker = leftEyeMarker;
            }
            else if (rightEyeMarker.contains(touchX, touchY)) {
                dragOffsetX = rightEyeMarker.getCenterX() - touchX;
                dragOffsetY = rightEyeMarker.getCenterY() - touchY;
                selectedMarker = rightEyeMarker;
            }
            else if (mouthMarker.contains(touchX, touchY)) {
                dragOffsetX = mouthMarker.getCenterX() - touchX;
                dragOffsetY = mouthMarker.getCenterY() - touchY;
                selectedMarker = mouthMarker;
            }
            else if (chinMarker.contains(touchX, touchY)) {
                dragOffsetX = chinMarker.getCenterX() - touchX;
                dragOffsetY = chinMarker.getCenterY() - touchY;
                selectedMarker = chinMarker;
            }
            else if (readyButtonMarker.contains(touchX, touchY)) {
                // The button's offset keeps its centre where it is drawn; it is not dragged.
                dragOffsetX = readyButtonMarker.getCenterX() - touchX;
                dragOffsetY = readyButtonMarker.getCenterY() - touchY;
                selectedMarker = readyButtonMarker;
            }

            // Setting the centre from touch plus offset leaves it where it was on press; the first
            // selection also starts the popup sliding out.
            if (selectedMarker != null) {
                popupRising = false;
                selectedMarker.setCenterX(touchX + dragOffsetX);
                selectedMarker.setCenterY(touchY + dragOffsetY);
                if (selectedMarker == readyButtonMarker) {
                    readyPressed = true;
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The ready button is never dragged.
            if ((selectedMarker != null) && (selectedMarker != readyButtonMarker)) {
                selectedMarker.setCenterX(touchX + dragOffsetX);
                selectedMarker.setCenterY(touchY + dragOffsetY);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release submits only if the press began on the ready button, and activity must have
            // been set through setActivity by then; clearing the selection hides label and loupe
            // from the next frame.
            if (readyPressed) {
                readyPressed = false;
                activity.submitMarkers();
            }
            selectedMarker = null;
        }

        // The loupe is placed above the held marker, whose centre is touch plus offset. For eyes
        // its top-left is half a width left of the centre and 7/6 of the width above it, e.g. 60
        // left and 140 up for width 120. Mouth and chin use the mouth loupe's width and height the
        // same way.
        if ((selectedMarker == leftEyeMarker) || (selectedMarker == rightEyeMarker)) {
            overlayX = (dragOffsetX + touchX) - (eyeOverlayWidth / 2);
            overlayY = (dragOffsetY + touchY) - (eyeOverlayWidth) - (eyeOverlayWidth / 6);
        }
        else if ((selectedMarker == mouthMarker) || (selectedMarker == chinMarker)) {
            overlayX = (dragOffsetX + touchX) - (mouthOverlayWidth / 2);
            overlayY = (dragOffsetY + touchY) - (mouthOverlayHeight) - (mouthOverlayHeight / 6);
        }
        return true;
    }

    /**
     * Size changes are ignored; dimensions come only from setViewWidth and setViewHeight.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so a thread that has ended after an earlier
        // surfaceDestroyed is replaced before starting.
        if (drawThread.getState() == Thread.State.TERMINATED) {
            drawThread = new DrawThread(this, getHolder(), this);
        }
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop, then waits for the thread to finish so no frame is drawn on the
        // destroyed surface; an interrupt only repeats the wait.
        drawThread.setRunning(false);
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }
}
