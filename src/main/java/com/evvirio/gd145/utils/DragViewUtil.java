package com.evvirio.gd145.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * <p> view drag utils tool. </p>
 */
public class DragViewUtil {

    /**
     * <p> set view could move by finger. tag in private TouchListener </p>
     * @param v
     */
    public static void drag(View v){
        // Replaces any touch listener already set on the view.
        drag(v, 0);
    }

    public static void drag(View v, long delay){
        v.setOnTouchListener(new TouchListener(delay));
    }


    private static class TouchListener implements View.OnTouchListener {

        private long delay;
        private long downTime;
        private float downX;
        private float downY;


        private TouchListener(){ }
        private TouchListener(long time){
            delay = time;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    // Coordinates are relative to the view. Since the view moves with the finger,
                    // the offset stays measured from the same point inside it.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                // Move the view by the offset from the touch-down point, when either offset is non-zero.
                case MotionEvent.ACTION_MOVE:
                    float distX = event.getX() - downX;
                    float distY = event.getY() - downY;

                    if((distX != 0) || (distY != 0)){
                        // The view is moved only through layout(). Its layout params are left
                        // unchanged, so the parent's next layout pass places it by those params
                        // again.
                        int l = (int)(v.getLeft() + distX);
                        int r = (int)(v.getRight() + distX);
                        int t = (int)(v.getTop() + distY);
                        int b = (int)(v.getBottom() + distY);
                        v.layout(l, t, r, b);
                        v.getLayoutParams();
                    }
                    break;
            }
            // Returning false leaves the event to the view itself. MOVE events only reach this
            // listener if the view's own onTouchEvent consumes DOWN, for example when the view is
            // clickable.
            return false;
        }

    }
}
