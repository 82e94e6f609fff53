/*
 * Lets the user draw a line with a finger and then replays it as a series of step offsets. Touch
 * down clears any earlier line and starts a new path and point list. Each move extends the drawn
 * path, and records a point once the finger is more than 10 pixels from the last recorded point on
 * either axis. Lifting the finger starts a Timer that, after one second and then every 200 ms,
 * passes the next step's offset to the registered listener. The path is drawn in onDraw, and
 * pointList is shared between the touch handler and the timer thread.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class TrackLineView extends View {
    private static final String TAG = "TrackLineView";

    /**
     * Called on the timer's thread with the pixel offset from one recorded point to the next; once
     * fewer than two points remain, isTrackingLine is false and both offsets are 0.
     */
    public interface TrackLineListener {
        /**
         * 回调监听
         *
         * @param x          x方向偏移量
         * @param y          y方向偏移量
         * @param isTrackingLine 正在跟踪时为true
         */
        void onTrackLineChange(int x, int y, boolean isTrackingLine);
    }

    private TrackLineListener trackLineListener;
    /**
     * Recorded touch points in order; the timer consumes them from the front, one per tick, and
     * touch down empties the list.
     */
    LinkedList<Point> pointList = new LinkedList<Point>();
    /**
     * Set to null after cancel, because a cancelled Timer cannot schedule again; doTrackLine then
     * creates a fresh one.
     */
    Timer trackLineTimer = new Timer();
    private Point startPoint, currPoint, endPoint, lastPoint;
    private boolean isTracking;
    Paint paint;
    Path path;
    int viewWidth;
    int viewHeight;
    int deltaX;
    int deltaY;
    boolean isClear;

    public TrackLineView(Context context) {
        super(context);
        init();
    }

    public TrackLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTrackLineListener(TrackLineListener trackLineListener) {
        this.trackLineListener = trackLineListener;
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5);//线宽
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The 100 px corner radius rounds the joins between line segments, so the finger path
        // looks smooth.
        CornerPathEffect pathEffect = new CornerPathEffect(100f);
        paint.setPathEffect(pathEffect);
        paint.setStrokeJoin(Paint.Join.ROUND);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.e(TAG, "viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
    }

    /**
     * 绘制路径
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the previous timer so it stops consuming the list, and clears the old
                // path and points, so each gesture starts fresh.
                stopTrackLine();//停止上次的跟踪线

                startPoint = new Point((int) event.getX(), (int) event.getY());//原点
                // The start point is always recorded, so every gesture has at least one point.
                pointList.add(startPoint);
                lastPoint = startPoint;

                path.moveTo(startPoint.x, startPoint.y);//画笔移动至原点
                break;
            case MotionEvent.ACTION_MOVE:
                currPoint = new Point((int) event.getX(), (int) event.getY());//当前点

                //减小灵敏度
                if (Math.abs(currPoint.x - lastPoint.x) > 10 || Math.abs(currPoint.y - lastPoint.y) > 10) {
                    // Example: with the last recorded point at (100,100), a move to (108,111)
                    // changes y by 11 and is recorded, while (108,109) is not recorded but is
                    // still drawn.
                    lastPoint = currPoint;
                    pointList.add(lastPoint);
                    Log.e(TAG, "point: x=" + currPoint.x + " y=" + currPoint.y);
                }

                // Every move extends the drawn path, including moves below the threshold, so the
                // drawing is finer than the recorded points.
                path.lineTo(currPoint.x, currPoint.y);//画笔移动到当前点
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                endPoint = new Point((int) event.getX(), (int) event.getY());//尾点

                doTrackLine();//执行跟踪线
                break;
        }
        // Returning true claims the gesture, so the MOVE and UP events keep arriving.
        return true;
    }

    private void doTrackLine() {
        // A tap with no recorded move leaves one point, so there is no offset to send and no timer
        // starts.
        if (pointList.size() < 2) {
            return;
        }
        if (trackLineTimer == null) {
            trackLineTimer = new Timer();
        }
        // Starts after 1000 ms and repeats every 200 ms until stopTrackLine cancels the timer; the
        // task never cancels itself.
        trackLineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick sends the offset between the first two points, then drops the first.
                // With n recorded points, n-1 offsets are sent, then every tick reports (0, 0,
                // false).
                if (pointList.size() >= 2) {
                    isTracking = true;
                    Point secondPoint = pointList.get(1);
                    Point originPoint = pointList.get(0);
                    // Points (100,100) then (112,95) give deltaX 12 and deltaY -5.
                    deltaX = secondPoint.x - originPoint.x;//每个间隔的偏移量
                    deltaY = secondPoint.y - originPoint.y;
                    if (trackLineListener == null) {
                        Log.e(TAG, "未设置trackLineListener");
                        // Returning here skips removeFirst, so without a listener the list is
                        // never consumed.
                        return;
                    }
                    trackLineListener.onTrackLineChange(deltaX, deltaY, isTracking);
                    pointList.removeFirst();//跟踪完成后移除第一个点，以便前进
                } else {
                    isTracking = false;
                    if (trackLineListener == null) {
                        Log.e(TAG, "未设置trackLineListener");
                        return;
                    }
                    trackLineListener.onTrackLineChange(0, 0, isTracking);
                }
            }
        }, 1000, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer would otherwise keep firing, holding this view, after it is gone.
        stopTrackLine();
    }

    /**
     * 清空路径&停止上次的跟踪task&清空点链表
     */
    public void stopTrackLine() {
        if (trackLineTimer != null) {
            trackLineTimer.cancel();
            trackLineTimer = null;
        }
        path.reset();
        // postInvalidate, unlike invalidate, may be called from any thread.
        postInvalidate();//重绘view
        pointList.clear();
    }
}
