/*
 * Draws a fixed red polyline, 3 px wide, at hard-coded pixel coordinates whenever the view is
 * drawn. Its position does not depend on the view's size.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

public class DrawView extends View {
	PointF point;
	public DrawView(Context context) {
		super(context);
	}
	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		Paint paint = new Paint();
		
		paint.setStrokeWidth(3);
		paint.setColor(Color.RED);
		// The path runs right 50 px, then up 50 px (smaller y is higher on a Canvas), then right
		// 100 px and another 250 px at y=450.
		canvas.drawLine(500, 500, 550, 500, paint);
		canvas.drawLine(550, 500, 550, 450, paint);
		canvas.drawLine(550, 450, 650, 450, paint);
		canvas.drawLine(650, 450, 900, 450, paint);
		} 
	

}
