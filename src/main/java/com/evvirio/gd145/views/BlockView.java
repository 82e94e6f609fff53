/*
 * A block tile inflated from one of two layouts: a plain block with an image and text, or a loop
 * block with steps and times fields. setTextOrBgImg sets the plain block's image, text visibility
 * and text placement from a command name. setStepsAndTimes updates a loop block's values. The
 * layout-setting methods place the inner layout with margins or relative rules, and listeners go
 * on the inner views, not on the BlockView itself.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.DisplayUtil;

import java.io.Serializable;

public class BlockView extends RelativeLayout implements Serializable{

	public RelativeLayout blockLayout,loopLayout;
	public TextView text,tv_times,tv_steps;
	public ImageView imageView;
	
	/**
	 * Loop values start at "1" and change only through setStepsAndTimes, which also shows them in
	 * tv_steps and tv_times.
	 */
	public String steps = "1" ;
	public String times = "1" ;
	/**
	 * Set by setTextOrBgImg, or forced to "loop" by setStepsAndTimes.
	 */
	public String name ;
	/**
	 * The last margins given to setLayoutFromPoint. setLayoutToStart does not update them.
	 */
	public int point_x,point_y;
	
	public boolean isLoopFunction;
	
	/**
	 * isLoop picks the layout, and only that layout's fields are filled. A plain block gets text,
	 * imageView and blockLayout, a loop block gets tv_steps, tv_times and loopLayout. The others
	 * stay null.
	 */
	public BlockView(Context context, AttributeSet attrs, Boolean isLoop) {
		super(context, attrs);
		isLoopFunction = isLoop;
		if (!isLoop) {
			LayoutInflater.from(context).inflate(R.layout.block_view, this);
			text = (TextView) findViewById(R.id.edittext);
			imageView = (ImageView) findViewById(R.id.btn_first);
			blockLayout = (RelativeLayout) findViewById(R.id.block_view);

			blockLayout.setClickable(true);
			blockLayout.setLongClickable(true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.block_loop_view, this);
			tv_times = (TextView) findViewById(R.id.times);
			tv_steps = (TextView) findViewById(R.id.steps);
			loopLayout = (RelativeLayout) findViewById(R.id.block_loop_view);
			loopLayout.setClickable(true);
			loopLayout.setLongClickable(true);
		}

	}
	
	/**
	 * The listener goes on the inner layout picked by isLoopFunction, so touches are caught on the
	 * visible tile. That layout is the one made clickable in the constructor.
	 */
	public void setMoveListener(OnTouchListener listener) {
		if (isLoopFunction) {
			loopLayout.setOnTouchListener(listener);
		} else {
			blockLayout.setOnTouchListener(listener);
		}
	}
	
	/*
	 * 设置起始布局的位置
	 */
	public void setLayoutFromPoint(int new_x, int new_y){
		// With WRAP_CONTENT size and left/top margins, the inner layout sits at (new_x, new_y)
		// inside its RelativeLayout parent. Any rules set earlier by setLayoutToStart are dropped.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = new_x;
		layoutParams.topMargin = new_y;
		point_x = new_x;
		point_y = new_y;
		if (isLoopFunction) {
			loopLayout.setLayoutParams(layoutParams);
		} else {
			blockLayout.setLayoutParams(layoutParams);
		}
	}
	
	/*
	 * 设置布局的位置，依附于start
	 */
	public void setLayoutToStart(int blockTopId){
		// Plain blocks only, because blockLayout is null for loop blocks. RelativeLayout rules resolve only
		// against siblings in the same parent, so blockTopId has to name one there.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_LEFT, blockTopId);
		lp.addRule(RelativeLayout.BELOW, blockTopId);
		lp.topMargin = 0;
		blockLayout.setLayoutParams(lp);
		}
		
	/**
	 * A loop block gives one listener to both text views, so the listener must tell them apart by
	 * the View passed to onClick.
	 */
	public void setClickedListener(OnClickListener listener){
		if (isLoopFunction) {
			tv_times.setOnClickListener(listener);
			tv_steps.setOnClickListener(listener);
		} else {
			text.setOnClickListener(listener);
		}
	}
	
	/**
	 * 根据 name 设置显示的图片与文字
	 * 
     * @param content
     * @param name
     */
    public void setTextOrBgImg(String content,String name) {
    	
    	// Uses text and imageView, so it is for plain blocks only; on a loop block they are null.
    	// A null name throws NullPointerException at the first equals call. A name that matches no
    	// branch keeps the layout's default image and leaves the text visible.
    	this.name = name;
    	text.setText(content);
    	
    	if (name.equals("take_off")) {
			imageView.setImageResource(R.drawable.take_off_block);
			text.setVisibility(View.GONE);
		} else if (name.equals("land")) {
			imageView.setImageResource(R.drawable.land_new);
			text.setVisibility(View.GONE);
			// land and turn overwrite the given content with fixed values ("1" and "3") even
			// though the text is hidden.
			text.setText("1");
		} else if (name.equals("up")) {
			imageView.setImageResource(R.drawable.up);
		} else if (name.equals("down")) {
			imageView.setImageResource(R.drawable.down);
		}else if (name.equals("forward")) {
			imageView.setImageResource(R.drawable.forward);
		}else if (name.equals("backward")) {
			imageView.setImageResource(R.drawable.backward);
		}else if (name.equals("left")) {
			imageView.setImageResource(R.drawable.left);
		}else if (name.equals("right")) {
			imageView.setImageResource(R.drawable.rigth);
		}else if (name.equals("left_yaw")) {
			imageView.setImageResource(R.drawable.left_yaw);
		}else if (name.equals("right_yaw")) {
			imageView.setImageResource(R.drawable.right_yaw);
		}else if (name.equals("photo")) {
			imageView.setImageResource(R.drawable.photo);;
		}else if (name.equals("video")) {
			imageView.setImageResource(R.drawable.video);
		}else if (name.equals("turn")) {
			imageView.setImageResource(R.drawable.turn);
			text.setVisibility(View.GONE);
			text.setText("3");
		}else if (name.equals("hover")) {
			imageView.setImageResource(R.drawable.hover);
		}else if (name.equals("loop")) {
			imageView.setImageResource(R.drawable.loop_for_times);
			RelativeLayout.LayoutParams textLayoutParam = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			// Aligns the text's end edge with the image's end edge and then pulls it 32 dp inward,
			// so the count sits over the image.
			textLayoutParam.addRule(RelativeLayout.ALIGN_END, R.id.btn_first);
			textLayoutParam.rightMargin = DisplayUtil.dip2px(getContext(), 32);
			text.setLayoutParams(textLayoutParam);
		} else if (name.equals("close_loop")) {
			imageView.setImageResource(R.drawable.close_loop);
			text.setVisibility(View.GONE);
		}else if (name.equals("Start")) {
			imageView.setImageResource(R.drawable.start);
			// The image is resized to 120x35 dp, converted to pixels for the device's density.
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rp.width = DisplayUtil.dip2px(getContext(), 120);
			rp.height = DisplayUtil.dip2px(getContext(), 35);
			text.setVisibility(View.GONE);
		}else if (name.equals("land_takeOff")) {
			imageView.setImageResource(R.drawable.land_and_take_off);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rp.width = DisplayUtil.dip2px(getContext(), 180);
			rp.height = DisplayUtil.dip2px(getContext(), 30);
			imageView.setLayoutParams(rp);
			RelativeLayout.LayoutParams textLayoutParam = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			textLayoutParam.addRule(RelativeLayout.ALIGN_END, R.id.btn_first);
			textLayoutParam.height = DisplayUtil.dip2px(getContext(), 28);
			textLayoutParam.width = DisplayUtil.dip2px(getContext(), 25);
			// Here the text is 25x28 dp and sits 112 dp in from the end of the 180 dp image.
			textLayoutParam.rightMargin = DisplayUtil.dip2px(getContext(), 112);;
			text.setLayoutParams(textLayoutParam);
		}
    }
    
    
    /**
     * true writes steps and false writes times. It needs a loop block, since tv_steps and tv_times
     * are null otherwise. A null key throws NullPointerException when it is unboxed for the
     * comparison.
     */
    public void setStepsAndTimes(String data,Boolean key) {
    	name = "loop";
    	if (key==true) {
    		tv_steps.setText(data);
			steps=data;
		}else {
			tv_times.setText(data);
			times=data;
		}
	
	}
    
}
