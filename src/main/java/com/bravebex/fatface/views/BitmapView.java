package com.bravebex.fatface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * View that displays a bitmap, measured at a third of the source width
 */
public final class BitmapView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private int sourceWidth;
    private int sourceHeight;

    public BitmapView(Context context, Paint paint, int width, int height) {
        super(context);
        this.paint = paint;
        bitmap = null;
        this.sourceWidth = width;
        this.sourceHeight = height;
    }

    public final void setBitmap(Bitmap bmap) {
        // Invalidate only on a change of bitmap, to avoid needless redraws; the size depends on
        // the bitmap, so the layout is requested again too.
        if (bitmap != bmap) {
            bitmap = bmap;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so drawing is skipped.
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            canvas.save();
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean viewModeFixed = (bitmap == null);
        if (viewModeFixed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            int destWidth = sourceWidth / 3;
            // Height keeps the source aspect ratio: a 900 x 1200 source gives 300 x 400. A source
            // width of zero makes this division throw.
            int destHeight = (destWidth * sourceHeight) / sourceWidth;
            setMeasuredDimension(destWidth, destHeight);
        }
    }
}
