/*
 * Checks the pure control rules without any peer. One test covers FlyData's frame bytes, flag
 * bits, checksum and trim-reset frame. The other covers how stick and tilt input become rudderData
 * values, including the dead zone and clamping. FlyData keeps static state shared by both tests,
 * so each part first calls init and puts back any special value it sets.
 */
package com.evvirio.gd145;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.evvirio.gd145.listeners.GravitySensorListenerImp;
import com.evvirio.gd145.listeners.RudderListenerImp;
import com.evvirio.gd145.model.FlyData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ControlRulesTest {

    @Test
    public void frameBytesFlagsAndChecksum() {
        FlyData.init();
        // Throttle below 25 is sent as 0, from 25 up as it is; each flag has its own bit.
        FlyData.rudderData[3] = 24;
        assertEquals(0, FlyData.getFlyCtrlData()[1]);
        FlyData.rudderData[3] = 25;
        FlyData.setScram();
        FlyData.setSnapshot();
        FlyData.setRecord();
        FlyData.setTakeoffLanding();
        FlyData.setTurnback();
        FlyData.setHeadless();
        FlyData.setSpeedHigh();
        byte[] f = FlyData.getFlyCtrlData();
        assertEquals(25, f[1]);
        // The emergency stop flag sits alone in byte 3.
        assertEquals(1, f[3]);
        // 0xBE is 0x80 speed high, 0x20 headless, 0x10 turn back and 0x08 takeoff, plus 0x04 and
        // 0x02 for the photo and record flags.
        assertEquals((byte) 0xBE, f[8]);
        int sum = 0;
        for (int i = 1; i <= 8; i++) sum += f[i];
        // The checksum is 255 minus the sum of bytes 1 to 8, truncated to a byte.
        assertEquals((byte) (255 - sum), f[9]);
        FlyData.setSpeedMiddle();
        FlyData.clearScram();
        FlyData.clearHeadless();
        // Clearing headless and setting middle speed gives 0x5E, which is 0x40 plus 0x10, 0x08,
        // 0x04 and 0x02; the stop flag lives in byte 3, so it does not change byte 8.
        assertEquals(0x5E, FlyData.getFlyCtrlData()[8]);
        // The trim-reset frame centres every stick and both trims.
        FlyData.rudderData[0] = 0xff;
        f = FlyData.getFlyCtrlData();
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0x80, 0, (byte) 0x80, (byte) 0x80, 0x40, 0x40},
                new byte[]{f[1], f[2], f[3], f[4], f[5], f[6], f[7]});
        FlyData.rudderData[0] = 0;
    }

    @Test
    public void sticksAndTiltMapWithDeadZoneAndClamping() {
        // The activity is built only because its inner listener needs an instance.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        FlyData.init();
        MainActivity2.RudderListenerImp screen = activity.new RudderListenerImp();
        RudderListenerImp classic = new RudderListenerImp();
        for (Object listener : new Object[]{screen, classic}) {
            com.evvirio.gd145.views.Rudder.RudderListener l = (com.evvirio.gd145.views.Rudder.RudderListener) listener;
            // Yaw: ±28 of 128 is dead, beyond it stretched to full; throttle: straight.
            l.onLeftRocker(20, 0, 100);
            assertEquals(128, FlyData.rudderData[4]);
            l.onLeftRocker(61, 100, 100);
            // 61 of 100 is 78 on the 128 scale; (78 - 28) x 128 / 100 = 64, so yaw becomes 192.
            assertEquals(128 + (78 - 28) * 128 / 100, FlyData.rudderData[4]);
            assertEquals(0, FlyData.rudderData[3]);
            // Right stick: aileron and elevator, no dead zone.
            l.onRightRocker(50, 100, 100);
            assertEquals(192, FlyData.rudderData[1]);
            assertEquals(0, FlyData.rudderData[2]);
        }

        // Tilt moves nothing while the controls are locked; past ±60 degrees it is held at full travel.
        GravitySensorListenerImp tilt = new GravitySensorListenerImp(640, 360);
        FlyData.init();
        // The lock is a static flag; it is cleared again before the second event.
        MainActivity2.isLockControl = true;
        tilt.onSensorEvent(-90, -90);
        assertArrayEquals(new int[]{128, 128}, new int[]{FlyData.rudderData[1], FlyData.rudderData[2]});
        MainActivity2.isLockControl = false;
        tilt.onSensorEvent(-90, -90);
        // -90 is past the limit on both axes, so the values are held at the ends, 0 and 255.
        assertArrayEquals(new int[]{0, 255}, new int[]{FlyData.rudderData[1], FlyData.rudderData[2]});
    }
}
