package com.norralix.eventsbox.CustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture inside the view and lets the user zoom it with two fingers and
 * pan it with one. A single tap still reaches the view's click listener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    /**
     * Zoom and pan in view coordinates, applied after the picture is fitted into the view.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float currentZoom = MIN_ZOOM;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = clampZoom(currentZoom * detector.getScaleFactor());
                float factor = zoom / currentZoom;
                currentZoom = zoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public boolean isZoomed() {
        return currentZoom != MIN_ZOOM;
    }

    /**
     * Zooms around the centre of the view. The value is kept between 1 (the whole picture, no
     * zoom) and 4, so 0 resets the zoom.
     */
    public void setZoom(float zoom) {
        currentZoom = clampZoom(zoom);
        zoomMatrix.setScale(currentZoom, currentZoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // A pinch belongs to this view, not to a surrounding pager or scroll view.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * True while a zoomed picture can still move in that direction, which lets a surrounding pager
     * leave the drag to this view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(shown);
        return direction < 0 ? shown.left < 0 : shown.right > getWidth();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(currentZoom);
    }

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Keeps the zoomed view area covering the whole view, then fits the picture and applies the
     * zoom.
     */
    private void applyMatrix() {
        // setImageDrawable runs from the super constructor, before the fields exist.
        if (zoomMatrix == null) {
            return;
        }
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(shown);
        float dx = shown.left > 0 ? -shown.left : Math.max(0, getWidth() - shown.right);
        float dy = shown.top > 0 ? -shown.top : Math.max(0, getHeight() - shown.bottom);
        zoomMatrix.postTranslate(dx, dy);

        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
