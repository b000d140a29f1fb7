package com.bravebex.fatface.views;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * A class that accepts a SurfaceHolder and a view, then repeatedly calls the view's onDraw() method
 */
final class DrawThread extends Thread {
    private FaceMarkersView view;
    private SurfaceHolder holder;
    /**
     * Written by the UI thread and read by the loop, so volatile.
     */
    private volatile boolean running = false;
    private FaceMarkersView drawTarget;

    public DrawThread(FaceMarkersView view, SurfaceHolder holder, FaceMarkersView drawTarget) {
        super();
        this.view = view;
        this.holder = holder;
        this.drawTarget = drawTarget;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    @Override
    public final void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                // lockCanvas may return null when the surface is not ready; the unlock below is
                // skipped in that case.
                canvas = holder.lockCanvas(null);
                synchronized (holder) {
                    drawTarget.onDraw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
