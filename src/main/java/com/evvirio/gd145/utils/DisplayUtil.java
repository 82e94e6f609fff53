/*
 * Converts dp to pixels by the screen density, rounding to nearest: 3 dp at density 1.5 gives 4.5
 * + 0.5, so 5.
 */
package com.evvirio.gd145.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
