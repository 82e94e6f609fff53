/*
 * Sizes a FrameLayout from the screen's pixel dimensions, editing and returning the layout params
 * object the view already holds.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutParamsUtil {
    public static ViewGroup.LayoutParams setSDLWindowSize(Context context, FrameLayout frameLayout){
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        layoutParams.width = mScreenWidth*2/3;
        // The math is integer, left to right: a height of 1080 pixels gives 720, then 576.
        layoutParams.height = (mScreenHeight*2/3)*4/5;
        return layoutParams;
    }
}
