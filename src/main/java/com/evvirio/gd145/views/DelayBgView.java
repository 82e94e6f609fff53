/*
 * Draws a semi-transparent filled trapezoid whose top edge spans the full width and whose bottom
 * edge is narrower. width, height and isHalf are shared by onDraw. invalidateView sets all three
 * and asks for a redraw, and onSizeChanged later overwrites width and height with the view's real
 * size. isHalf starts true, which gives the wider bottom edge.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.Log;

public class DelayBgView extends View
{

    private static final String TAG="DelayBgView";

    private Paint paint;

    private Path path;

    private int width;

    private int height;
    
    private boolean isHalf = true;

    public DelayBgView(Context context)
    {
        super(context);
        init();
    }

    public DelayBgView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DelayBgView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	Log.d(TAG, "onDetachedFromWindow");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout change here replaces any size given earlier to invalidateView.
        width=this.getWidth();
        height=this.getHeight();
    }

    public void init()
    {
        Resources r = getResources();
        paint=new Paint();
        paint.setColor(r.getColor(R.color.bg_hold_layout));
        paint.setStyle(Style.FILL);
        // Called after setColor, this replaces the color's alpha with 125 of 255, about half
        // opacity.
        paint.setAlpha(125);
        paint.setAntiAlias(true);//抗锯齿
        path=new Path();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The single Path is reused on every draw, so it must be cleared before new points are
        // added.
        path.reset();
        if(isHalf)
        {
        // Because width * 1 is computed before the division, width 800 and height 100 give a
        // bottom edge from x=100 to x=700 here, and from x=200 to x=600 in the other branch.
        path.moveTo(0, 0);
        path.lineTo(width*1/8, height);
        path.lineTo(width*7/8, height);
        path.lineTo(width, 0);
        path.close();
        Log.i(TAG, "paint: width * 1/8:"+width * 1/8+" width * 7/8:"+width * 7/8+" height"+height);
        }
        else{
        	 path.moveTo(0, 0);
             path.lineTo(width*2/8, height);
             path.lineTo(width*6/8, height);
             path.lineTo(width, 0);
             path.close();
             Log.d(TAG, "paint: width * 2/8:"+width * 2/8+" width * 6/8:"+width * 6/8+" height"+height);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
    
    
    public void invalidateView(boolean isHalf,int w,int h) {
    	this.width = w;
    	this.height = h;
    	this.isHalf = isHalf;
    	setMeasuredDimension(w, h);
    	// Schedules onDraw, which rebuilds the path from the new width, height and isHalf.
    	invalidate();
	}



}
