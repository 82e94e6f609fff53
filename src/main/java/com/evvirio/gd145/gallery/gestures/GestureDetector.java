/*
 * Contract for feeding touch events to a detector that reports gestures to a listener.
 */
package com.evvirio.gd145.gallery.gestures;

import android.view.MotionEvent;

/**
 * <p>
 * type: interface
 * description: 定义事件分发接口
 */

public interface GestureDetector
{
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
