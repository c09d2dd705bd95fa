/*
 * Shows one image through an image matrix, and every new image or size change refits it to the
 * centre and resets zoom to 1. Pinch and double tap scale the matrix around the touch point, kept
 * between 1 and 4 times the fitted size, and a drag pans only while zoomed in. All touches go to
 * the two gesture detectors, so a confirmed single tap is turned into performClick to keep click
 * listeners working.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：图片居中铺满，两指缩放、双击放大/还原、放大后可拖动；单击仍交给 setOnClickListener。
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix matrix;
    /**
     * Zoom relative to the fitted image; 1 means fitted, and zoomBy keeps it at 1 or above.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // With the MATRIX scale type the view draws through the matrix, so each change must be
        // passed back with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        fitCenter();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, returns to the fitted view; otherwise doubles the size around
                // the tap.
                if (zoom > 1f) {
                    fitCenter();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // Offsets are negated so the image follows the finger; no bounds are applied.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the step so zoom stays within 1 to MAX_ZOOM. At zoom 3, a factor of 2 becomes 4/3
        // and ends at 4; at zoom 1, a factor of 0.5 becomes 1 and nothing changes.
        factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
        zoom *= factor;
        matrix.postScale(factor, factor, x, y);
        setImageMatrix(matrix);
    }

    /** 图片按比例缩放到视图里居中 */
    private void fitCenter() {
        Drawable d = getDrawable();
        // Reset before the early return, so zoom reads 1 even when no matrix could be set yet.
        zoom = 1f;
        // 父类构造时就会设图，那时 matrix 还没建
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // setRectToRect replaces the whole matrix, which drops any earlier zoom and pan.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true so the detectors receive the whole gesture; the parent's touch handling is
        // never called.
        return true;
    }
}
