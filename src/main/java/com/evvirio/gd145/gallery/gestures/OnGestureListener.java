/*
 * Callbacks for detected gestures: drag deltas, fling start and velocity, scale factor about a
 * focus point.
 */
package com.evvirio.gd145.gallery.gestures;

/**
 * <p>
 * type: interface
 * description: 定义GestureListener接口，提供对手势detect的支持
 */

public interface OnGestureListener
{
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
