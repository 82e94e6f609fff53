/*
 * Draws two on-screen joysticks ("rockers") on a transparent SurfaceView that sits above the
 * window. A background thread redraws both knob bitmaps every 25 ms at positions held in static
 * Points. Touch handling on the UI thread claims a pointer for each rocker by hit-testing a square
 * around its center. It then moves that knob by the finger's displacement, clamped to ±mMaxRange
 * on each axis, and snaps the knob back to center on release. Every change reports the knob's
 * offset from center, plus the range, to the RudderListener. surfaceCreated starts the drawing
 * thread and surfaceDestroyed stops and joins it.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;

public class Rudder extends SurfaceView  implements Runnable, SurfaceHolder.Callback {

	public static Point sLeftRockerPosition; // left rid position{x,y} - circle rocker
	public static Point sLeftCenterPosition; // left center position{x,y} -center of left rocker
	
	/**
	 * These fields are static like the left ones, so every Rudder instance shares them, and the
	 * drawing thread reads them while the UI thread writes them.
	 */
	public static Point sRightRockerPosition;
	public static Point sRightCenterPosition;
	public static int sStartY = 0;
		
	/**
	 * Set in downEventHandler from getPointerId and cleared in upEventHandler; MOVE events only
	 * steer a rocker whose id matches.
	 */
	private int mLeftPointID = -1; // -1 invalid
	private int mRightPointID = -1;
	
	private int mWheelRadius = 200; // radius of wheel
	
	private SurfaceHolder mHolder;
	private Paint mPaint;
	
	/**
	 * Set true on every down and set false only when the last pointer lifts.
	 */
	public boolean isTouchedDown;
	private Bitmap mRockerBmp;
	private Thread mThread;
	/**
	 * Volatile because surfaceDestroyed writes it on the UI thread while the drawing loop reads
	 * it.
	 */
	private volatile boolean isStop = false;
	private int mScreenW;
	private int mScreenH;
	private RudderListener listener = null;
	
	/**
	 * Edges of a square of center ±mMaxRange; the square serves both for clamping the knob and,
	 * widened by half the bitmap width, for hit-testing touches.
	 */
	private int p_left_bottom  = 0;
	private int p_left_left   = 0;
	private int p_left_right  = 0;
	private int p_left_up  = 0;
	
	private int p_right_bottom  = 0;
	private int p_right_left   = 0;
	private int p_right_right  = 0;
	private int p_right_up  = 0;
	
	/**
	 * Maximum knob travel per axis in pixels; it is also passed to the listener as the range.
	 */
	private int mMaxRange;
	
	/**
	 * Finger coordinates at touch-down; MOVE adds the finger's displacement from these to the
	 * center, so the knob follows relative motion wherever in the zone the touch began.
	 */
	float p_left_start_x;
	float p_left_start_y;
	float p_left_startMove_y;
	
	float p_right_start_x;
	float p_right_start_y;
    
    public TachApplication tachApp;
    
	public Rudder(Context context) {
		super(context);
	}

	/**
	 * Layout is scaled from a 960 px reference width, so the rockers keep their proportions on any
	 * screen.
	 */
	public Rudder(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setKeepScreenOn(true);
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		mScreenW = m.widthPixels;
		mScreenH = m.heightPixels;

		mHolder = getHolder();
		mHolder.addCallback(this);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		super.setFocusable(true);
		super.setFocusableInTouchMode(true);
		if (!isInEditMode()) {
			// Skipped in the layout editor; on a device it puts the transparent surface above the
			// window so the knobs show over other content.
			super.setZOrderOnTop(true);
		}
		mHolder.setFormat(PixelFormat.TRANSPARENT);

		// For a 1920 px wide screen: rockerW = 560, mWheelRadius = 230 and mMaxRange = 200.
		int rockerW =  mScreenW * 280 / 960;
		mWheelRadius =   mScreenW * 115 / 960;
	    mMaxRange = mScreenW * 100 / 960;
		
		sLeftCenterPosition = new Point();
		// At 1920 px wide: 72*1920/960 + 280 = 424; the right center below works out to 1220 + 280
		// = 1500.
		sLeftCenterPosition.x = 72 * mScreenW / 960 + rockerW / 2;
		// At 1080 px high with rockerW 560: (1080 - 510)/2 + 280 = 565, and the right rocker
		// copies this y.
		sLeftCenterPosition.y = (mScreenH - (rockerW - 50)) / 2 + rockerW / 2;

		// The rocker gets its own copy so that moving the knob leaves the center unchanged.
		sLeftRockerPosition = new Point(sLeftCenterPosition);
		
		sRightCenterPosition = new Point(sLeftCenterPosition);
		sRightCenterPosition.x = 610 * mScreenW / 960 + rockerW/2;
		sRightRockerPosition = new Point(sRightCenterPosition);
		
		sLeftRockerPosition.y = sLeftCenterPosition.y;
	
		mRockerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.rd_rocker);

		// Scales the knob so its width becomes one fourteenth of the screen width, about 137 px at
		// 1920.
		float scale = (float) mScreenW
				/ (float) (mRockerBmp.getWidth() * 14);

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		mRockerBmp = Bitmap.createBitmap(mRockerBmp, 0, 0,
				mRockerBmp.getWidth(), mRockerBmp.getHeight(), matrix, true);
		
		// With center y 565 and range 200, the left square spans y 365 to 765 and x 224 to 624.
		p_left_up = sLeftCenterPosition.y - mMaxRange;
		p_left_bottom  = sLeftCenterPosition.y + mMaxRange;
		p_left_left   = sLeftCenterPosition.x - mMaxRange;
		p_left_right  = sLeftCenterPosition.x + mMaxRange;
		
		p_right_up = sRightCenterPosition.y - mMaxRange;
		p_right_bottom  = sRightCenterPosition.y + mMaxRange;
		p_right_left   = sRightCenterPosition.x - mMaxRange;
		p_right_right  = sRightCenterPosition.x + mMaxRange;
		
		tachApp = TachApplication.getInstance();
    
		
	}

	public void setRudderListener(RudderListener listener){
		this.listener = listener;
	}
	
	/**
	 * Moves the left knob to center only horizontally, keeping its vertical offset, and fully
	 * centers the right knob, notifying the listener after each.
	 */
	public void resetToHorizontal(){
		sLeftRockerPosition.x = sLeftCenterPosition.x;
		callback(false);
		sRightRockerPosition.x = sRightCenterPosition.x;
		sRightRockerPosition.y = sRightCenterPosition.y;
		callback(true);
	}
	
	public void run() {
		Canvas canvas = null;

		while (!isStop) {
			try {
				canvas = mHolder.lockCanvas();
				// CLEAR mode is needed to wipe the previous frame, because the default blending
				// would draw transparent over the old knobs and leave them visible.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				mPaint.setColor(Color.BLUE);
				// Each bitmap is offset by half its size so that it is centered on the knob point.
				canvas.drawBitmap(mRockerBmp,
							sLeftRockerPosition.x - mRockerBmp.getWidth() / 2,
							sLeftRockerPosition.y - mRockerBmp.getHeight() / 2, mPaint);
				
			
				canvas.drawBitmap(mRockerBmp,
							sRightRockerPosition.x - mRockerBmp.getWidth() / 2,
							sRightRockerPosition.y - mRockerBmp.getHeight() / 2, mPaint);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Only a canvas that was actually locked is posted back.
				if (canvas != null) {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				// Caps redraws at roughly 40 frames per second.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Reset because a previous surfaceDestroyed left it true.
		isStop = false;
		mThread = new Thread(this);
		mThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isStop = true;
		try {
			// Blocks until the loop exits, so that nothing draws on the surface after it is gone.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public boolean onTouchEvent(MotionEvent event) {
		// This is the pointer index from the action's high byte. The rockers keep the pointer's id,
		// which stays the same while other fingers come and go, and MOVE compares it with the id
		// at each index i.
		int pointId = (event.getAction() & 0xFF00) >>> 8; 
		
		// The low byte holds the action type.
		switch (event.getAction() & 0x00FF) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			downEventHandler(event.getX(pointId), event.getY(pointId), event.getPointerId(pointId));
			isTouchedDown = true;
			break;

		case MotionEvent.ACTION_MOVE:

			// With no rocker claimed, moving fingers are ignored.
			if(mLeftPointID  == -1 && mRightPointID == -1){
				return true;
			}
			
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				if (mLeftPointID  == event.getPointerId(i)) {
					
					// Example: touch-down at y 430 and finger now at y 510 give 565 + 80 = 645,
					// which rudderEventHandler then clamps to at most 765.
					y = (int) (sLeftCenterPosition.y + (y - p_left_start_y));
					x = (int) (sLeftCenterPosition.x + (x - p_left_start_x));
					rudderEventHandler(event.getAction(), x, y,
							sLeftCenterPosition, sLeftRockerPosition);
					
					callback(false);
					
				} else if (mRightPointID == event.getPointerId(i)) {
						
						// While tachApp.isGSensorOn is true, the right knob stays where it is and
						// no right callback fires.
						if (!(tachApp.isGSensorOn)) {
							x = (int) (sRightCenterPosition.x + (x - p_right_start_x));
							y = (int) (sRightCenterPosition.y + (y - p_right_start_y));
							rudderEventHandler(event.getAction(),
									x, y,
									sRightCenterPosition, sRightRockerPosition);
							
							callback(true);
						}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// last pointer lifted: release whichever rockers are still held
			int leftId = mLeftPointID;
			if (leftId != -1) {
				upEventHandler(leftId, event.getX(), event.getY());
			}
			int rightId = mRightPointID;
			if (rightId != -1) {
				upEventHandler(rightId, event.getX(), event.getY());
			}
			isTouchedDown = false;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			upEventHandler(event.getPointerId(pointId), event.getX(pointId), event.getY(pointId));
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Each rocker is claimed only if free, and a touch lying inside both widened zones would claim
	 * both. Example: with a knob about 137 px wide, the left zone spans x 424 ± (200 + 68).
	 */
	private boolean downEventHandler(float x, float y, int pointId) {
		if (isLeftDownRange( x, y, mRockerBmp.getWidth() / 2) && mLeftPointID == -1) {
				mLeftPointID = pointId;
				p_left_start_x = x;
				p_left_start_y = y;
				p_left_startMove_y = sLeftRockerPosition.y;
		}
		
		if (isRightDownRange(x, y, mRockerBmp.getWidth() / 2)
				&&  mRightPointID == -1) {
			mRightPointID  = pointId;
			p_right_start_x = x;
			p_right_start_y = y;
		}

		return true;
	}

	/**
	 * Recenters the rocker owned by pointId and notifies the listener. The left point is mutated
	 * in place, while the right one is replaced by a fresh copy of its center.
	 */
	private void upEventHandler(int pointId, float x, float y) {
		if (pointId == mLeftPointID ) {
			mLeftPointID =-1;
			sLeftRockerPosition.y = sLeftCenterPosition.y;
			sLeftRockerPosition.x = sLeftCenterPosition.x;
			callback(false);
			return;
		} 
		if(pointId == mRightPointID){
			mRightPointID = -1;
			sRightRockerPosition = new Point(sRightCenterPosition);
			callback(true);
			return ;
		}
	}

    /**
     * The hit area is a square, not a circle, with every edge pushed outward by expand.
     */
    private boolean isLeftDownRange(float x,float y,int expand){
    	return  x >=  (p_left_left - expand )&& x <=  (p_left_right + expand)&& y >= (p_left_up - expand ) && y <= (p_left_bottom + expand);
    }
    
    private boolean isRightDownRange(float x,float y,int expand){
    	return  x >= (p_right_left - expand)&& x <=  (p_right_right + expand)&& y >= (p_right_up - expand) && y <= (p_right_bottom + expand);
    }
    
	/**
	 * Picks the bounds by reference identity with sRightCenterPosition. Each axis is clamped
	 * independently, so the knob can reach the corners, about 1.41 × mMaxRange from center.
	 */
	private boolean rudderEventHandler(int action, float x, float y,
			Point centerPosition, Point rockerPosition) {
		
		if (centerPosition == sRightCenterPosition ) {
			
			if (x < p_right_left) {
				x = p_right_left;
			} else if (x > p_right_right) {
				x = p_right_right;
			} 
			
			if (y > p_right_bottom) {
				y = p_right_bottom;
			} else if (y < p_right_up) {
				y = p_right_up;
			} 
			
		} else { // Restricting left rocker movement

			if (x < p_left_left) {
				x = p_left_left;
			} else if (x > p_left_right) {
				x = p_left_right;
			}
			
			if (y > p_left_bottom) {
				y = p_left_bottom;
			} else if (y < p_left_up) {
				y = p_left_up;
			}  
		}
		// Rounds the float coordinates to the nearest pixel.
		rockerPosition.set(Math.round(x), Math.round(y));
		return true;
	}
	
	/**
	 * Offsets are in screen coordinates, so positive x is right and positive y is down; after
	 * clamping, each lies within [-mMaxRange, mMaxRange].
	 */
	private void callback(boolean isRight){
		if(listener == null){
			return;
		}
		
		if(isRight){
			
			 int offsetX = sRightRockerPosition.x - sRightCenterPosition.x;
			 int offsetY = sRightRockerPosition.y - sRightCenterPosition.y;
			 
			 listener.onRightRocker(offsetX, offsetY,mMaxRange);
		
		}else{
			 int offsetX = sLeftRockerPosition.x - sLeftCenterPosition.x;
			 int	offsetY = sLeftRockerPosition.y - sLeftCenterPosition.y;
			 listener.onLeftRocker(offsetX, offsetY,mMaxRange);
		}
	}
	
	public interface RudderListener {
		public abstract void onLeftRocker(int offsetX, int offsetY,int range);

		public abstract void onRightRocker(int offsetX, int offsetY,int range);
	}
}
