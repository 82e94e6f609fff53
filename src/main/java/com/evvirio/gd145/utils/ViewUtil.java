/*
 * Rebuilds a view's layout params as the type that matches its parent (LinearLayout,
 * RelativeLayout or FrameLayout) and sets size, margins, or a bottom margin made from sibling
 * heights. Each method reads the parent and branches on its class. A parent of any other class, or
 * no parent at all, leaves the view unchanged because isInstance(null) is false. The new params
 * replace the old ones, so weights, gravity or relative rules set earlier are lost.
 */
package com.evvirio.gd145.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 可以调整位置的layout<br/>
 * 支持linearlayout、relativelayout、framelayout<br/>
 * 请勿在非以上容器制定此类<br/>
 */
public class ViewUtil {

    /**
     * 通过加入layout的方式修改位置和大小<br/>
     * 
     * @param view
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public static void setViewSizeAndPosition(View view, int x, int y, int w, int h) {
        Class<LinearLayout> linearlayout = LinearLayout.class;
        // A parent that is not a ViewGroup throws ClassCastException here. A null parent casts
        // without error and then matches no branch.
        ViewGroup vp = (ViewGroup) view.getParent();

        // Subclasses also match. A ScrollView parent, for example, takes the FrameLayout branch.
        if (linearlayout.isInstance(vp)) {
            // w and h pass straight through, so the LayoutParams constants MATCH_PARENT and
            // WRAP_CONTENT work as well as pixel sizes. In a LinearLayout, x and y are margins
            // that offset the view from its previous sibling, not absolute coordinates.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.leftMargin = x;
            lp.topMargin = y;
            view.setLayoutParams(lp);
        } else if (RelativeLayout.class.isInstance(vp)) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
            rp.leftMargin = x;
            rp.topMargin = y;
            view.setLayoutParams(rp);
        } else if (FrameLayout.class.isInstance(vp)) {
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w, h);
            fp.leftMargin = x;
            fp.topMargin = y;
            view.setLayoutParams(fp);
        }
    }

    /**
     * 只修改宽高<br/>
     * 
     * @param view
     * @param w
     * @param h
     */
    public static void setViewSize(View view, int w, int h) {
        Class<LinearLayout> linearlayout = LinearLayout.class;
        ViewGroup vp = (ViewGroup) view.getParent();

        if (linearlayout.isInstance(vp)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            view.setLayoutParams(lp);
        } else if (RelativeLayout.class.isInstance(vp)) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
            view.setLayoutParams(rp);
        } else if (FrameLayout.class.isInstance(vp)) {

            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w, h);
            view.setLayoutParams(fp);
        }
    }

    /**
     * 修改宽高<br/>
     * 并设置左、上、右、下外边距
     * 
     * @param view
     * @param w
     * @param h
     */
    public static void setViewSizeAndMargin(View view, int w, int h, int ltp, int top, int bottom, int rtp) {
        Class<LinearLayout> linearlayout = LinearLayout.class;
        ViewGroup vp = (ViewGroup) view.getParent();
        if (linearlayout.isInstance(vp)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            // setMargins takes left, top, right, bottom, while this method takes ltp, top, bottom,
            // rtp, so the arguments are reordered here. Keep that order if the signature changes.
            lp.setMargins(ltp, top, rtp, bottom);
            view.setLayoutParams(lp);
        } else if (RelativeLayout.class.isInstance(vp)) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
            rp.setMargins(ltp, top, rtp, bottom);
            view.setLayoutParams(rp);
        } else if (FrameLayout.class.isInstance(vp)) {
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w, h);
            fp.setMargins(ltp, top, rtp, bottom);
            view.setLayoutParams(fp);
        }
    }

     /**
      *  根据父容器类型，将底边外边距设为 plus 各视图高度之和加 inc_h<br/>
      * @param myself
      * @param inc_h
      * @param plus
      */
    public static void setViewPosition(View myself,int inc_h,View...plus)
    {
    	//获取固定属性
    	int width = myself.getWidth();
    	// These are the sizes from the last layout pass. Before the view has been laid out they
    	// are 0, and the new params would then shrink it to 0x0.
    	int height = myself.getHeight();
    	//父容器属性
    	Class<LinearLayout> linearlayout = LinearLayout.class;
        ViewGroup vp = (ViewGroup) myself.getParent();
        if (linearlayout.isInstance(vp)) {
        	//累加高
        	int acc_h = 0;
            // With plus views 40 px and 60 px high and inc_h of 10, the bottom margin becomes 110.
            // With no plus views it is just inc_h.
            for (int i=0;i<plus.length;i++){ acc_h+=plus[i].getHeight();}
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            //设定底边外边距
            lp.bottomMargin = acc_h+inc_h;
            myself.setLayoutParams(lp);
            
        }else if (RelativeLayout.class.isInstance(vp)) {
        	//累加高
        	int acc_h = 0;
            for (int i=0;i<plus.length;i++){ acc_h+=plus[i].getHeight();}
            
            // These re-read the same width and height held in width and height above, so all three
            // branches build params of the same size.
            int w = myself.getWidth();
            int h = myself.getHeight();
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
            rp.bottomMargin = acc_h+inc_h;
            myself.setLayoutParams(rp);
        } else if (FrameLayout.class.isInstance(vp)) {
        	//累加高
        	int acc_h = 0;
            for (int i=0;i<plus.length;i++){ acc_h+=plus[i].getHeight();}
            
            int w = myself.getWidth();
            int h = myself.getHeight();
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w, h);
            fp.bottomMargin = acc_h+inc_h;
            
            myself.setLayoutParams(fp);
            
        }
    	
    
    
    }
    
    /**
     * 查找 view 在父容器中的位置，并取其上一层子视图<br/>
     * @param view
     */
    public void moveUp(View view){
    	// Throws NullPointerException if the view has no parent.
    	ViewGroup vp = (ViewGroup)view.getParent() ;
    	int index = 0 ;
    	int count = vp.getChildCount() ;
    	// If the view is not found, index stays 0, which is treated as the first child.
    	for (int i=0;i<count;i++)
    	{
    		if(view==vp.getChildAt(i))
    		{index=i;;break;}
    	}
    	//最顶层
    	if (index==--count){return;}
    	//取上一层子视图
    	view = vp.getChildAt(++index);
    	
    	
    }

}
