/*
 * Shows a bitmap toggle switch whose background depends on isOpen and whose thumb is drawn at
 * mSlideLeft within [0, MAX_LEFT]. Dragging moves the thumb by each incremental finger delta. On
 * release, a drag snaps the thumb to the nearer end, sets the state and notifies the listener,
 * while a tap only restores the thumb. The view's size is fixed to the background bitmap.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvirio.gd145.R;

public class SlideSwitchView extends View {
	
	private Bitmap mBitmapBg_1, mBitmapBg_2, mBitmapSlide;
	private boolean isOpen;
	private Paint mPaint;
	private int mSlideLeft;

	public SlideSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Only this constructor reads attributes: isOpen defaults to true, and an optional slideSrc
	 * replaces the thumb. The other constructors leave isOpen false with the thumb at 0.
	 */
	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideSwitchView);
		isOpen = ta.getBoolean(R.styleable.SlideSwitchView_isOpen, true);
		int slideRes = ta.getResourceId(R.styleable.SlideSwitchView_slideSrc, -1);
		ta.recycle();
		// getResourceId returns the -1 default when the attribute is absent, so the drawable from
		// initView is kept.
		if(slideRes > 0){
			mBitmapSlide = BitmapFactory.decodeResource(getResources(), slideRes);
			MAX_LEFT = mBitmapBg_1.getWidth() - mBitmapSlide.getWidth();
		}
		if(isOpen){
			mSlideLeft = MAX_LEFT;
		}else{
			mSlideLeft = 0;
		}
		invalidate();
	}

	public SlideSwitchView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mBitmapBg_1 = BitmapFactory.decodeResource(getResources(), R.drawable.rd_switch_bg_1);
		mBitmapBg_2 = BitmapFactory.decodeResource(getResources(), R.drawable.rd_switch_bg_2);
		mBitmapSlide = BitmapFactory.decodeResource(getResources(), R.drawable.rd_switch_slide);
		// Thumb travel is background width minus thumb width; for example, 120 - 50 = 70.
		MAX_LEFT = mBitmapBg_1.getWidth() - mBitmapSlide.getWidth();
		// registering a listener makes the view clickable
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * startX is reset on every MOVE so that dx is incremental, while moveX accumulates absolute
	 * travel for tap detection.
	 */
	int startX = 0;
	int moveX = 0;
	
	boolean isClick;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: thumb at 20, finger from 100 to 130 gives dx 30 and thumb 50, which is then
			// clamped to [0, MAX_LEFT].
			int dx = (int) event.getX() - startX;
			mSlideLeft += dx;
			moveX += Math.abs(dx);
			if(mSlideLeft < 0){
				mSlideLeft = 0;
			}
			if(mSlideLeft > MAX_LEFT){
				mSlideLeft = MAX_LEFT;
			}
			invalidate();
			startX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Less than 5 px of total travel counts as a tap, which changes no state and does not
			// notify the listener.
			if(moveX < 5)
				isClick = true;
			else
				isClick = false;
			moveX = 0;
			if(isClick){
				// A tap puts the thumb back at its state's end.
				mSlideLeft = isOpen ? MAX_LEFT : 0;
				invalidate();
			}
			if(!isClick){
				// With MAX_LEFT 70 the threshold is 35, so a thumb released at 30 closes the
				// switch.
				if(mSlideLeft < MAX_LEFT / 2){
					mSlideLeft = 0;
					isOpen = false;
				}else{
					mSlideLeft = MAX_LEFT;
					isOpen = true;
				}
				invalidate();
				// Fires on every drag release, even when the state ends up unchanged.
				if(mListener != null){
					mListener.onCheckChanged(this, isOpen);
				}
			}
			
			break;

		default:
			break;
		}
		// Passing to super lets the registered click listener make the view consume the gesture.
		return super.onTouchEvent(event);
	}
	
	private int MAX_LEFT;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, and the size always equals the background bitmap.
		setMeasuredDimension(mBitmapBg_1.getWidth(), mBitmapBg_1.getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(isOpen)
			canvas.drawBitmap(mBitmapBg_1, 0,0,null);
		else
			canvas.drawBitmap(mBitmapBg_2, 0,0,null);
		
		canvas.drawBitmap(mBitmapSlide,mSlideLeft,0,null);
	}
	
	private OnCheckChangeListener mListener;
	
	public void setOnCheckChangeListener(OnCheckChangeListener listener){
		mListener = listener;
	}
	
	public interface OnCheckChangeListener{
		void onCheckChanged(View view, boolean isCheck);
	}

}
