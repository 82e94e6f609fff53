/*
 * An overlay view that lets the user pick a target, either by dragging a box or by tapping, and
 * hands that choice to native tracking code. It draws three rectangles: a fixed gray guide box, a
 * green box and a red box. The touch handlers only record the choice and set one-shot request
 * flags. The host then calls updateTrackFrame once per frame, which turns a pending request into
 * nativeStartTrack or nativeStartDetect, or otherwise feeds nativeUpdateFrame while tracking.
 * Native code reports back through postEventFromJNI, which updates the connection, track and
 * follow flags, moves the boxes and notifies the UPTrackCallback.
 */
package alranix.ufo.sdk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class UPTrackView extends View implements View.OnTouchListener {

    static {
        // Loaded during class initialization, so the native methods declared below are bound
        // before any instance exists.
        System.loadLibrary("upuavtrack");
    }

    private static final int STROKE_COLOR = Color.GREEN;
    private static final int STROKE_WIDTH = 5;

    /**
     * These hold the pixel position of the last ACTION_DOWN. In click mode, onUpEvent replaces
     * them with fractions of the view size, and those fractions are what nativeStartDetect
     * receives.
     */
    float mStartX;
    float mStartY;


    private int mWidth;
    private int mHeight;

    private RectF mRectF;
    private RectF mRemoteRectF;
    /**
     * This box is built in onSizeChanged as the middle half of the view.
     */
    private RectF mTipRectF;
    private Paint mPaint;
    private Paint mRemotePaint;
    private Paint mTipPaint;

    /**
     * _isTracking decides whether updateTrackFrame passes frames to nativeUpdateFrame.
     * _shouldClickTrack and _shouldRectTrack are one-shot requests that the next updateTrackFrame
     * consumes.
     */
    boolean _isTracking;
    boolean _trackStarted;
    boolean _followStarted;
    boolean _sdkConnected;
    boolean _isClickToSelect;
    boolean _shouldClickTrack;
    boolean _shouldRectTrack;
    UPTrackCallback mCallback;

    public UPTrackView(Context context) {
        this(context, null);
    }

    public UPTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setColor(STROKE_COLOR);
        mRectF = new RectF(0, 0, 0, 0);
        mRemoteRectF = new RectF(mRectF);
        mRemotePaint = new Paint(mPaint);
        mRemotePaint.setColor(Color.RED);

        mTipPaint = new Paint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setStyle(Paint.Style.STROKE);
        mTipPaint.setColor(Color.GRAY);
        mTipPaint.setStrokeWidth(1);

        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Integer division sets the box; for example, 1280x720 gives left 320, top 180, right 960
        // and bottom 540.
        mTipRectF = new RectF(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw order puts the guide box first, then green, then red on top.
        canvas.drawRect(mTipRectF, mTipPaint);
        canvas.drawRect(mRectF, mPaint);
        canvas.drawRect(mRemoteRectF, mRemotePaint);
    }

    private void invalidateRect(float left, float top, float right, float bottom) {
        // Arguments are fractions from 0 to 1, scaled to pixels; all zeros collapses the box to
        // nothing.
        mRectF.set(left * mWidth, top * mHeight, right * mWidth, bottom * mHeight);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onDownEvent(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onMoveEvent(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onUpEvent(event.getX(), event.getY());
        }
        // Returning true consumes the whole gesture, so the MOVE and UP events keep arriving here.
        return true;
    }

    private void onDownEvent(float x, float y) {
        // A new touch cancels a running track and clears the green box. _trackStarted changes only
        // when native code reports it in postEventFromJNI.
        _isTracking = false;
        if (_trackStarted) {
            nativeStopTrack();
        }
        invalidateRect(0, 0, 0, 0);
        mStartX = x;
        mStartY = y;
    }

    private void onMoveEvent(float x, float y) {
        // Click mode ignores dragging, so the box cleared on touch-down stays empty.
        if (_isClickToSelect) {
            return;
        }

        // The corners are ordered so that left is at most right and top is at most bottom,
        // whatever the drag direction. For example, down at (300,200) and a move to (100,250)
        // gives left 100, right 300, top 200 and bottom 250.
        if (x > mStartX) {
            mRectF.left = mStartX;
            mRectF.right = x;
        } else {
            mRectF.left = x;
            mRectF.right = mStartX;
        }
        if (y > mStartY) {
            mRectF.top = mStartY;
            mRectF.bottom = y;
        } else {
            mRectF.top = y;
            mRectF.bottom = mStartY;
        }
        invalidate();
    }

    private void onUpEvent(float x, float y) {
        if (_isClickToSelect) {
            mStartX = x / mWidth;
            mStartY = y / mHeight;
            _shouldClickTrack = true;
        } else {
            // Both sides must exceed 50 pixels; a drag of 40x200 pixels is cleared rather than
            // tracked.
            if (mRectF.right - mRectF.left > 50 && mRectF.bottom - mRectF.top > 50) {
                _shouldRectTrack = true;
            } else {
                invalidateRect(0, 0, 0, 0);
            }
        }
        // This is set on every release, so the following frames go to nativeUpdateFrame.
        _isTracking = true;
    }

    /**
     * Each request flag is cleared before its native call, so each start fires once. A box start
     * returns early so that frame is not also sent to nativeUpdateFrame. A tap start falls
     * through, so while _isTracking is set the same frame also goes to nativeUpdateFrame.
     */
    public void updateTrackFrame(int timestamp) {
        if (_shouldClickTrack) {
            _shouldClickTrack = false;
            nativeStartDetect(timestamp, mStartX, mStartY);
        } else if (_shouldRectTrack) {
            _shouldRectTrack = false;
            // The pixel box is converted back to fractions; for example, left 320 and right 960 on
            // a 1280-wide view become 0.25 and 0.75.
            nativeStartTrack(timestamp, mRectF.left / mWidth, mRectF.top / mHeight, mRectF.right / mWidth, mRectF.bottom / mHeight);
            return;
        }

        if (_isTracking) {
            nativeUpdateFrame(timestamp);
        }
    }

    /**
     * Native code calls this method. Event 0 marks the SDK connected and notifies only on the
     * first report; 1 disconnects; 2 carries the track and follow state and the red box; 4 moves
     * the green box; 3 and any other value do nothing. It repaints through postInvalidate, which
     * Android allows from any thread.
     */
    public void postEventFromJNI(int eventType, boolean trackStarted, boolean followStarted, float a, float b, float c, float d) {
        switch (eventType) {
            case 1:
                if (_sdkConnected) {
                    _sdkConnected = false;
                    didStatusChanged();
                }
                Log.e("MSG : ", " track end ");
                break;
            case 0:
                Log.e("MSG : ", " track start ");
                if (_sdkConnected) {
                    return;
                }
                _sdkConnected = true;
                didStatusChanged();
                break;
            case 2:
                // The callback fires only when the reported track state differs from the stored
                // one, and _isTracking is kept equal to that new state.
                if (_trackStarted != trackStarted) {
                    _trackStarted = trackStarted;
                    _isTracking = _trackStarted;
                    didStatusChanged();
                }

                // When native code reports that no track is running, any follow is stopped and
                // both boxes are cleared before returning.
                if (!_trackStarted) {
                    if (_followStarted) {
                        _followStarted = false;
                        nativeStopFollow();
                        didStatusChanged();
                    }
                    postInvalidateRect(false, 0, 0, 0, 0);
                    postInvalidateRect(true, 0, 0, 0, 0);
                    return;
                }
                postInvalidateRect(false, a, b, c, d);
                // A follow change is reported only while tracking; an unchanged value returns
                // without calling the callback.
                if (_followStarted == followStarted) {
                    return;
                }
                _followStarted = followStarted;
                didStatusChanged();
                break;
            case 4:
                // The green box is updated only while tracking.
                if (!_trackStarted) {
                    return;
                }
                postInvalidateRect(true, a, b, c, d);
                break;
            case 3:
                break;
        }
    }

    /**
     * The callback receives a snapshot of all three flags; if no callback is set, nothing is sent.
     */
    private void didStatusChanged() {
        if (mCallback != null) {
            mCallback.onStateChanged(_sdkConnected, _trackStarted, _followStarted);
        }
    }

    /**
     * isLocal true picks the green box and false picks the red one. Coordinates are fractions
     * scaled to pixels, as in invalidateRect.
     */
    private void postInvalidateRect(boolean isLocal, float left, float top, float right, float bottom) {
        RectF rect = isLocal ? mRectF : mRemoteRectF;
        rect.set(left * mWidth, top * mHeight, right * mWidth, bottom * mHeight);
        postInvalidate();
    }

    public interface UPTrackCallback {
        void onStateChanged(boolean sdkConnected, boolean trackStarted, boolean followStarted);
    }

    public void setStateCallback(UPTrackCallback callback) {
        mCallback = callback;
    }

    /**
     * This changes only the green paint; the red paint was copied in init and keeps its own
     * settings.
     */
    public void setSize(int size) {
        mPaint.setStrokeWidth(size);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public boolean sdkConnected() {
        return _sdkConnected;
    }

    public boolean trackStarted() {
        return _trackStarted;
    }

    public boolean followStarted() {
        return _followStarted;
    }

    public void setClickTrack(boolean enable) {
        _isClickToSelect = enable;
    }

    public boolean isClickTrack() {
        return _isClickToSelect;
    }

    public native void nativeStopTrack();

    public native void nativeStopFollow();

    public native void nativeUpdateFrame(int timestamp);

    public native void nativeStartTrack(int timestamp, float left, float top, float right, float bottom);

    public native void nativeStartDetect(int timestamp, float px, float py);

    public native void nativeStartFollow();

    protected long mContext;

    public native void nativeTrackCreate(AssetManager assetManager, String modelPath, String videoSize, long core, int w, int h);

    public native void nativeTrackDestroy();

    public native int nativeTrackConnect(String uuid);

    public native void nativeTrackDisconnect();

}
