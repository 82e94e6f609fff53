/*
 * Takes over an ImageView's touches and image matrix to give a photo pinch zoom and drag. Three
 * matrices split the work: baseMatrix fits the drawable, centred, into the view; suppMatrix holds
 * the user's zoom and pan on top of that; drawMatrix is their product, which the view draws with
 * and which apply rebuilds after every change. Touch events feed a tap detector, which reports
 * taps inside the photo as fractions of its size, and a scale-and-drag detector whose callbacks
 * change suppMatrix. A change in view size or in drawable runs update, which refits the photo and
 * drops the zoom.
 */
package com.evvirio.gd145.gallery;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.evvirio.gd145.gallery.gestures.GestureDetector;
import com.evvirio.gd145.gallery.gestures.OnGestureListener;

/**
 * Gives an ImageView pinch zoom (1x to 3x) and drag, fitted to the view, and reports a tap on the
 * photo with its position as a fraction of the photo's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener,
        ViewTreeObserver.OnPreDrawListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * The zoom level is suppMatrix's x scale: 1 at the fitted size, held between 1 and MAX_SCALE
     * by onScale.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    /**
     * The drawable that update last fitted; onPreDraw compares against it to notice a new one.
     */
    private Drawable fitted;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
        scaleDragDetector = new ScaleDragDetector(view, this);
        tapDetector = new android.view.GestureDetector(view.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            // Tap position as a fraction of the photo: with the photo drawn from x
                            // 100 to 500, a tap at x 300 gives 0.5.
                            photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Fits the current drawable into the view again and drops any zoom. */
    public void update() {
        Drawable d = fitted = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // Before layout the view's size is 0, so baseMatrix stays identity; the later size change
        // runs update again through onLayoutChange.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Only the x scale is read; it stands for the zoom because every scale applied is uniform.
     */
    private float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's bounds through drawMatrix, so the result reflects the matrix as it was
     * last built.
     */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void apply() {
        // drawMatrix is rebuilt before getDisplayRect reads it, so the edge check sees the new
        // zoom and pan.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            // Keeps the photo on screen: centred while smaller than the view, edges held otherwise.
            float dx = edgeShift(rect.left, rect.right, imageView.getWidth());
            float dy = edgeShift(rect.top, rect.bottom, imageView.getHeight());
            // The shift goes into suppMatrix, so it lasts into later gestures, and into
            // drawMatrix, so this frame uses it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Returns how far to move one axis. In a view 1000 wide, a photo 600 wide starting at 300 gets
     * (1000-600)/2-300 = -100, which centres it at 200. A photo spanning 50 to 1550 gets -50,
     * which pulls its left edge to 0; one spanning -600 to 900 gets 100, which brings its right
     * edge to 1000.
     */
    private static float edgeShift(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, and returning true below keeps the whole gesture for
        // this view.
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        if (v.getParent() != null) {
            // A zoomed photo keeps the drag for itself; at 1x the pager may take it to swipe.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || scaleDragDetector.isScaling());
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // At the fitted size a drag moves nothing.
        if (getScale() > 1f) {
            suppMatrix.postTranslate(dx, dy);
            apply();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Clamps the new zoom and scales only by the part still allowed: at 2.5, a factor of 1.5
        // aims at 3.75, is held to 3, and 1.2 is applied about the focus. At 1, a pinch inward
        // gives a factor of 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height refits; a move that keeps the size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /** A new drawable (a photo that has loaded) is fitted before it is drawn. */
    @Override
    public boolean onPreDraw() {
        if (imageView.getDrawable() != fitted) {
            update();
        }
        return true;
    }

    /** Turns touch events into scale and drag callbacks. */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private OnGestureListener listener;
        private float lastX, lastY;
        private int lastPointers;

        ScaleDragDetector(View view, OnGestureListener gestureListener) {
            listener = gestureListener;
            scaleDetector = new ScaleGestureDetector(view.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // getScaleFactor is the ratio since the previous scale event, so
                            // onScale multiplies it into the current zoom.
                            listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                    });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);
            float x = 0, y = 0;
            int count = ev.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
            x /= count;
            y /= count;
            // A drag is reported only while the pointer count is unchanged. Adding or lifting a
            // finger moves the centroid (fingers at 100 and 300 average 200, and the one left at
            // 100 averages 100), and that jump would otherwise pan the photo. Moves during a pinch
            // are left to the scale callback.
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointers && !isScaling()) {
                listener.onDrag(x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
            lastPointers = count;
            return true;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener gestureListener) {
            listener = gestureListener;
        }
    }
}
