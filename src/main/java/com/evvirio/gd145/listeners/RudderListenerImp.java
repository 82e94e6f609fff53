/*
 * Converts on-screen stick offsets into 0..255 channel values in FlyData.rudderData: the right
 * stick fills indices 1 and 2, the left stick fills 3 and 4.
 */
package com.evvirio.gd145.listeners;

import android.util.Log;

import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.views.Rudder;

public class RudderListenerImp implements Rudder.RudderListener {
    private static final String TAG = "RudderListenerImp";

    private int margin = 128-100;
    private float validRange = 128 - margin;

    /**
     * @param centreOffsetX X轴偏移量
     * @param centreOffsetY Y轴偏移量
     * @param radius       摇杆活动范围的半径
     */
    @Override
    public void onRightRocker(int centreOffsetX, int centreOffsetY,
                              int radius) {
        Log.e(TAG, "onRightRocker raw:  x=" + centreOffsetX + " y="
                + centreOffsetY + "radius="+radius);

        int x, y;
        // Offset over radius scales to ±128 around MIDDLE (128), and Y is subtracted so a positive
        // offset lowers y; e.g. offset 50 of radius 100 gives x=192.
        x = FlyData.MIDDLE + getMaxSpeed() * centreOffsetX / radius;
        y = FlyData.MIDDLE - getMaxSpeed() * centreOffsetY / radius;

        if (x < 0) {
            x = 0;
        }
        if (x > 255) {
            x = 255;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > 255) {
            y = 255;
        }
        Log.e(TAG, "onRightRocker:  x=" + x + " y=" + y
                + "radius="+radius);

        FlyData.rudderData[1] = x;
        FlyData.rudderData[2] = y;
    }

    @Override
    public void onLeftRocker(int x, int y, int radius) {

        int x1, y1 = 0;

        x1 = getMaxSpeed() * x / radius;
        // Dead zone: horizontal values within ±margin (28) read as centre, and values beyond it
        // are shifted in by margin and stretched by 128/validRange (100), e.g. x1=64 gives
        // (36*128)/100 = 46.
        if (x1<=margin && x1 >= -margin)
        {
            x1 = 0;
        }else if (x1>margin)
        {
            x1 = (int) (((x1-margin)*128) / validRange);
        }else
        {
            x1 = (int) (((x1+margin)*128) /  validRange);
        }
        x = FlyData.MIDDLE + x1;

		// The vertical left offset is proportional with no dead zone: 128 minus the scaled offset,
		// then clamped to 0..255.
		y1 = FlyData.MIDDLE * y / radius;
		y = FlyData.MIDDLE - y1;

        if (x < 0) {
            x = 0;
        }
        if (x > 255) {
            x = 255;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > 255) {
            y = 255;
        }
        y = y >= 255 ? 255 : y;
        FlyData.rudderData[3] = y;
        FlyData.rudderData[4] = x;

    }

    private int getMaxSpeed() {
        return 128;
    }
}
