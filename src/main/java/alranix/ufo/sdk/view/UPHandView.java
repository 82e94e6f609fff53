/*
 * Overlays a box on the view from hand-tracking results of a native library, which is loaded when
 * the class is initialised and set up by nativeHandInit during construction. Each updateHandFrame
 * call runs the signal step and the track step when the native side reports them enabled. The
 * tracking callbacks scale a box from a 640 by 360 frame to view pixels, redraw it and forward the
 * raw values to the listeners; the signal callback only forwards.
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
import android.view.View;

public class UPHandView extends View {
	static {
		// Runs once when the class is initialised, so the library is loaded before any native
		// method of this view is called.
		System.loadLibrary("up_handSDK");
	}
	public interface UPHandTrackCallback {
		void onHandState(boolean start);
		void onHandTrack(float x, float y, float width, float height);
	}
	public interface UPHandSignalCallback {
		void onHandSignal(float gesture, float screenX, float screenY, float width, float height);
	}
	/**
	 * Values reaching the tracking callbacks are treated as positions in this frame size and
	 * scaled to the view.
	 */
	public final static int TRACK_FRAME_WIDTH = 640;
	public final static int TRACK_FRAME_HEIGHT = 360;
	private final static int STROKE_WIDTH = 5;
	private final static int STROKE_COLOR = Color.GREEN;
	private static String TAG = "UPHandView：";
	
	private Paint mPaint;
	private Paint mTipPaint;
	private RectF mRectF;
	private RectF mRectHand;
	private RectF mRectThumb;
	private RectF mRectTrack;
	protected long mContext;
	private int mWidth;
	private int mHeight;
	
	UPHandTrackCallback mTrackCallback;
	UPHandSignalCallback mSignalCallback;
	/**
	 * Sent with each signal frame, so a setThreshold call applies from the next updateHandFrame.
	 */
	private float mThreshold = 0.1f;

	public UPHandView(Context context) {
		this(context, null);
	}
	public UPHandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setColor(STROKE_COLOR);
		mRectF = new RectF(0,0,0,0);

		mTipPaint = new Paint();
		mTipPaint.setAntiAlias(true);
		mTipPaint.setStyle(Paint.Style.STROKE);
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setStrokeWidth(1.5f);

        nativeHandInit();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The guide rectangle is drawn first, then the tracked box on top with the main paint.
		canvas.drawRect(mRectTrack, mTipPaint);
		canvas.drawRect(mRectF, mPaint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		this.mRectHand = new RectF(w/2 - h/6 , h/6 , h*5/6 , h*5/6);
		// Uses integer division: a 1280 by 720 view gives (213, 120, 1066, 600), the middle two
		// thirds.
		this.mRectThumb = new RectF( w/6, h/6, w*5/6, h*5/6);
		// The guide shares the same RectF as mRectThumb rather than a copy.
		this.mRectTrack = mRectThumb;
	}
	private void invalidateRect(float x, float y, float w, float h) {
		// Scales from the track frame to the view. With a 1280-wide view, x=320 and w=64 give left
		// 640 and right 768.
		mRectF.set(x/TRACK_FRAME_WIDTH*mWidth,y/TRACK_FRAME_HEIGHT*mHeight,(x+w)/TRACK_FRAME_WIDTH*mWidth,(y+h)/TRACK_FRAME_HEIGHT*mHeight);
		invalidate();
	}
	private void postInvalidateRect(float x, float y, float w, float h) {
		mRectF.set(x/TRACK_FRAME_WIDTH*mWidth,y/TRACK_FRAME_HEIGHT*mHeight,(x+w)/TRACK_FRAME_WIDTH*mWidth,(y+h)/TRACK_FRAME_HEIGHT*mHeight);
		// postInvalidate lets this run from a thread other than the UI thread.
		postInvalidate();
	}
	
	public void updateHandFrame(int cameraId) {
	    // Both steps can run for the same frame, signal first. Each is skipped when its native
	    // flag is off.
	    if (nativeIsHandSignalEnable()) {
	        nativeHandSignalFrame2(cameraId, mThreshold);
	    }
	    if (nativeIsHandTrackEnable()) {
	        nativeHandTrackFrame(cameraId);
	    }
	}

	public native void nativeHandInit();
	public native void nativeHandCreate(AssetManager mgr, String[] path, long context, int deviceWidth, int deviceHeight);
	public native void nativeHandDestroy();
	
	public native boolean nativeIsHandEnable();
	public native void nativeHandSignalEnable(boolean enable);
	public native boolean nativeIsHandSignalEnable();
	public native void nativeHandSignalFrame(int cameraId);
	public native void nativeHandSignalFrame2(int cameraId, float threshold);
	public native void nativeHandSignalInterval(int interval);
	public native void nativeHandTrackEnable(boolean enable);
	public native boolean nativeIsHandTrackEnable();
	public native void nativeHandTrackFrame(int cameraId);
	
	/**
	 * Passes the values through unchanged and does not redraw the box.
	 */
	public void handSignalJNICb(float gesture, float screenX, float screenY, float width, float height){
        if (mSignalCallback != null) {
            mSignalCallback.onHandSignal(gesture, screenX, screenY, width, height);
        }
	}
	public void handTrackUpdateJNICb(float left, float top, float width, float height, float reserve){
	    // The box is scaled for drawing, but the listener receives the unscaled frame values;
	    // reserve is not used.
	    postInvalidateRect(left, top, width, height);
	    if (mTrackCallback != null) {
	        mTrackCallback.onHandTrack(left, top, width, height);
	    }
	}
    public void handTrackLostJNICb() {
        Log.d(TAG, "handTrack_lost_callback");
        // Collapses the box to a zero-size rectangle at the origin before reporting the lost
        // state.
        postInvalidateRect(0, 0, 0, 0);
        if (mTrackCallback != null) {
            mTrackCallback.onHandState(false);
        }
    }
    
    public void setSignalCallback(UPHandSignalCallback cb) {
        mSignalCallback = cb;
    }
    public void setTrackCallback(UPHandTrackCallback cb) {
        mTrackCallback = cb;
    }
    /**设置手势识别的阀值*/
    public void setThreshold(float threshold) {
        mThreshold = threshold;
    }
    public void setColor(int color) {
        // Paint changes take effect on the next draw, since these setters don't invalidate.
        mPaint.setColor(color);
    }
    public void setSize(int size) {
        mPaint.setStrokeWidth(size);
    }
	public void setTipColor(int color) {
	    mTipPaint.setColor(color);
	}
	public void setTipSize(int size) {
	    mTipPaint.setStrokeWidth(size);
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == VISIBLE) {
			// A new empty box replaces the old one when the view is shown, so a box from before
			// hiding is not drawn.
			mRectF = new RectF(0,0,0,0);
			invalidate();
		}
	}
	
}
