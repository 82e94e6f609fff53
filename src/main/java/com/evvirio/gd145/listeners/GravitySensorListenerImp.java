/*
 * Turns tilt readings from a gravity sensor into right-stick control values and moves the
 * on-screen right rocker to match. Unless MainActivity2.isLockControl is set, each event writes
 * aileron and elevator values into FlyData.rudderData[1] and [2] and updates the static
 * Rudder.sRightRockerPosition, so tilt input and touch input share the same state.
 */
package com.evvirio.gd145.listeners;

import com.evvirio.gd145.MainActivity2;
import com.evvirio.gd145.common.GravitySensor;
import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.utils.MathUtils;
import com.evvirio.gd145.views.Rudder;

public class GravitySensorListenerImp implements GravitySensor.GravitySensorListener
{
    private static final String TAG = "GravitySensorListenerImp";
    int screenWidth;
    int screenHeight;
    public GravitySensorListenerImp (int screenWidth, int screenHeight){
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public void onSensorEvent(int x, int y){
        if (!MainActivity2.isLockControl)
        {
            int speed = 128;
            int right_x;
            int right_y;
            int max_angle= 60;
            // Tilt is scaled so ±max_angle maps to ±128 around the centre 128, e.g. x=30 gives
            // offset 64 and right_x 192; y is subtracted, so positive y lowers right_y, and both
            // are then clamped to 0..255.
            int offset_x = speed * x / max_angle;
            int offset_y = speed * y / max_angle;
            right_x = 128 + offset_x;
            right_y = 128 - offset_y;
            if (right_x < 0)
            {
                right_x = 0;
            }
            if (right_x > 255)
            {
                right_x = 255;
            }
            if (right_y < 0)
            {
                right_y = 0;
            }
            if (right_y > 255)
            {
                right_y = 255;
            }
            FlyData.rudderData[1] = right_x;
            FlyData.rudderData[2] = right_y;
            // move the on-screen rocker in proportion to the tilt angle
            int rockerX = Rudder.sRightCenterPosition.x + x*125*screenWidth/960/max_angle;
            int rockerY = Rudder.sRightCenterPosition.y + y*125*screenWidth/960/max_angle;
            if (MathUtils.getLength(Rudder.sRightCenterPosition.x, Rudder.sRightCenterPosition.y, rockerX, rockerY) > 115*screenWidth/960)
            {
                Rudder.sRightRockerPosition = MathUtils.getBorderPoint(rockerX, rockerY, Rudder.sRightCenterPosition.x, Rudder.sRightCenterPosition.y, 115*screenWidth/960);
            } else
            {
                Rudder.sRightRockerPosition.x = rockerX;
                Rudder.sRightRockerPosition.y = rockerY;
            }
        }
    }
}
