/*
 * Draws an animated loading graphic on a white background: two rounded rectangles, each topped by
 * a trapezoid and holding a white ring filled by a 270-degree pie arc with a small white dot over
 * its centre, so each arc shows as a ring with a gap. While the view is attached, a Handler posts
 * itself every speed milliseconds, advances startAngle and calls invalidate, so onDraw repaints
 * both arcs turned a step further. The shape geometry is computed once, on the first draw, from
 * the width and height stored during measuring.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evvirio.gd145.R;

public class LoadView extends View {

	private static final String TAG = "LoadView";
	private int width, height;

	private Paint bgPaint;

	private Paint leftPaint;

	private Paint rightPaint;

	private Paint leftArcPaint;

	private Paint rightArcPaint;

	private RectF leftRecF;

	private RectF rightRecF;

	private RectF leftOval;

	private RectF rightOval;

	private RectF bgRecF;

	private Path leftPath;

	private Path rightPath;

	private float lcx;

	private float lcy;

	private float lRadius;

	private float rcx;

	private float rcy;

	private float rRadius;

	private float mlcx;

	private float mlcy;

	private float mlRadius;

	private float mrcx;

	private float mrcy;

	private float mrRadius;

	private int startAngle = 0;

	/**
	 * The 270-degree sweep leaves a 90-degree gap, and this gap is what shows the rotation.
	 */
	private int sweepAngle = 270;

	/**
	 * Corner radius, in pixels, used for both rounded rectangles.
	 */
	private static int rectRound = 20;

	private static int trapeziumRound = 5;

	/**
	 * Delay in milliseconds between animation frames.
	 */
	private static int speed = 100;

	private static final int UPDATA_VIEW = 0;

	/**
	 * Degrees added to startAngle on each frame.
	 */
	private static int size = 20;

	/**
	 * Each message turns the arcs by size degrees and queues the next message, so one message sent
	 * from onAttachedToWindow keeps the loop running until onDetachedFromWindow removes the
	 * pending one.
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage");
			if (msg.what == UPDATA_VIEW) {
				startAngle += size;
				// The angle runs 0, 20, … 360; the next step gives 380, which is reset to 20, the
				// same position 380 would give, so the turn goes on without a jump.
				if (startAngle > 361) {
					startAngle = size;
				}
				invalidate();
				myHander.sendEmptyMessageDelayed(UPDATA_VIEW, speed);
			}
		}

	};

	/**
	 * Set to false after the first draw, so the shape geometry is computed only once; later size
	 * changes do not move the shapes.
	 */
	private boolean isFirst = true;

	private boolean isTag = true;

	public LoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public LoadView(Context context) {
		super(context);

		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first message starts the rotation; onDetachedFromWindow ends it.
		myHander.sendEmptyMessageDelayed(UPDATA_VIEW, speed);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
		myHander.removeMessages(UPDATA_VIEW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getWidth();
		height = getHeight();
	}

	/**
	 * Creates the paints and the empty rectangles and paths; their coordinates are filled in on
	 * the first draw, once the size is known.
	 */
	public void init() {

		bgPaint = new Paint();
		bgPaint.setColor(getResources().getColor(android.R.color.white));
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAntiAlias(true);

		leftPaint = new Paint();
		leftPaint.setColor(getResources().getColor(R.color.load_left));
		leftPaint.setStyle(Paint.Style.FILL);
		leftPaint.setAntiAlias(true);

		rightPaint = new Paint();
		rightPaint.setColor(getResources().getColor(android.R.color.black));
		rightPaint.setStyle(Paint.Style.FILL);
		rightPaint.setAntiAlias(true);

		leftArcPaint = new Paint();
		leftArcPaint.setColor(getResources().getColor(android.R.color.black));
		leftArcPaint.setStyle(Paint.Style.FILL);
		leftArcPaint.setAntiAlias(true);

		rightArcPaint = new Paint();
		rightArcPaint.setColor(getResources().getColor(R.color.load_left));
		rightArcPaint.setStyle(Paint.Style.FILL);
		rightArcPaint.setAntiAlias(true);

		leftRecF = new RectF();
		rightRecF = new RectF();

		bgRecF = new RectF();

		leftPath = new Path();
		rightPath = new Path();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "paint");
		// Positions are fractions of width and radii are fractions of height. For a 200 by 200
		// view, the left ring is centred at (56, 108) with radius 26, its arc oval spans 36 to 76
		// by 88 to 128, and the centre dot has radius 10.
		if (isFirst) {
			isFirst = false;
			bgRecF.left = 0;
			bgRecF.top = 0;
			bgRecF.right = width;
			bgRecF.bottom = height;

			// 左梯形
			leftPath.moveTo(width * 0.23f, height * 0.27f);
			leftPath.lineTo(width * 0.33f, height * 0.27f);
			leftPath.lineTo(width * 0.35f, height * 0.36f);
			leftPath.lineTo(width * 0.21f, height * 0.36f);
			leftPath.close();

			// 左长方形
			leftRecF.left = width * 0.12f;
			leftRecF.top = height * 0.35f;
			leftRecF.right = width * 0.44f;
			leftRecF.bottom = height * 0.73f;

			// 右梯形
			rightPath.moveTo(width * 0.67f, height * 0.27f);
			rightPath.lineTo(width * 0.77f, height * 0.27f);
			rightPath.lineTo(width * 0.79f, height * 0.36f);
			rightPath.lineTo(width * 0.65f, height * 0.36f);
			rightPath.close();

			// 右长方形
			rightRecF.left = width * 0.56f;
			rightRecF.top = height * 0.35f;
			rightRecF.right = width * 0.88f;
			rightRecF.bottom = height * 0.73f;

			// 左外圆

			lcx = width * 0.28f;
			lcy = height * 0.54f;
			lRadius = height * 0.13f;

			// 右外圆
			rcx = width * 0.72f;
			rcy = height * 0.54f;
			rRadius = height * 0.13f;

			// 左内弧
			leftOval = new RectF(width * 0.28f - height * 0.1f,
					height * 0.44f, width * 0.28f + height * 0.1f,
					height * 0.64f);

			// 中间小圆
			mlcx = width * 0.28f;
			mlcy = height * 0.54f;
			mlRadius = height * 0.05f;

			// 右内弧
			rightOval = new RectF(width * 0.72f - height * 0.1f, height * 0.44f,
					width * 0.72f + height * 0.1f, height * 0.64f);

			// 中间小圆
			mrcx = width * 0.72f;
			mrcy = height * 0.54f;
			mrRadius = height * 0.05f;
		}

		// Draw order matters: each shape paints over the ones before it, so the white circles cut
		// rings out of the rectangles, the arcs fill those rings, and the small white circles hide
		// the arc centres.
		canvas.drawRect(bgRecF, bgPaint);

		// 左 梯形
		canvas.drawPath(leftPath, leftPaint);

		// 左 ----长方形
		canvas.drawRoundRect(leftRecF, rectRound, rectRound, leftPaint);

		// 右 梯形
		canvas.drawPath(rightPath, rightPaint);

		// 右 ----长方形
		canvas.drawRoundRect(rightRecF, rectRound, rectRound, rightPaint);

		// 左 圆
		canvas.drawCircle(lcx, lcy, lRadius, bgPaint);

		// 右圆
		canvas.drawCircle(rcx, rcy, rRadius, bgPaint);

		// 左弧
		canvas.drawArc(leftOval, startAngle, sweepAngle, true, leftArcPaint);

		// 左小圆
		canvas.drawCircle(mlcx, mlcy, mlRadius, bgPaint);

		// 右弧
		canvas.drawArc(rightOval, startAngle, sweepAngle, true, rightArcPaint);

		// 右小圆
		canvas.drawCircle(mrcx, mrcy, mrRadius, bgPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stored width and height are the values onDraw uses to build the geometry.
		width = measure(widthMeasureSpec);
		height = measure(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Determines the size of this view along one dimension
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The size of the view, honoring constraints from measureSpec
	 */
	private int measure(int measureSpec) {
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With no constraint the size falls back to 200 pixels; in both AT_MOST and EXACTLY mode
		// the full spec size is taken, so wrap_content fills the space the parent offers.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// Otherwise use the full available bounds.
			result = specSize;
		}
		return result;
	}

}
