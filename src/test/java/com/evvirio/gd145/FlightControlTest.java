/*
 * Drives MainActivity2 against a DronePeer and checks, through the flight frames the drone
 * receives, that each control changes its own byte or bit. Every check goes through frame(), which
 * clears the drone's frame list first, so it can only match frames sent after the preceding
 * action. The steps run in a fixed order: sticks, two fingers, tilt, flag pulses, headless, speed,
 * then trims. Each step ends with the frame back at rest, so the next step starts from known
 * values.
 */
package com.evvirio.gd145;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import com.evvirio.gd145.views.Rudder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FlightControlTest extends FlightScreenTestBase<MainActivity2> {
    /**
     * Set once the activity is set up; the emergency-stop step calls its handler directly.
     */
    private MainActivity2 activity;


    /**
     * Widens a signed byte to 0..255, so (byte) 0xFF compares as 255 rather than -1 against 128 or
     * 255.
     */
    private static int u(byte b) {
        return b & 0xFF;
    }

    /** How long a flag bit stays on in the frames after it first shows. */
    private long pulse(int index, int bit) throws InterruptedException {
        // Waits for the bit to appear, then times in wall-clock milliseconds until a frame without
        // it arrives (up to 1500 ms); frames come about every 50 ms, so callers accept a range.
        frame(f -> (f[index] & bit) != 0);
        long on = System.currentTimeMillis();
        drone.awaitFrame(f -> (f[index] & bit) == 0, 1500);
        return System.currentTimeMillis() - on;
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are 0; the coordinates are the view's own, since
        // the event goes straight to it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A touch of several fingers, each given as id, x, y. */
    private static void fingers(View view, int action, int... idsAndPoints) {
        // Each finger takes three ints, so 0, lx, ly, 1, rx, ry gives two pointers with ids 0 and
        // 1; a trailing partial triple is dropped.
        int n = idsAndPoints.length / 3;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idsAndPoints[3 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idsAndPoints[3 * i + 1];
            at[i].y = idsAndPoints[3 * i + 2];
        }
        // Pointer count n, meta and button state 0, precision 1 on both axes, device, edge flags,
        // source and flags 0; for pointer up or down the caller puts the pointer index into the
        // action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void everyControlChangesTheFrameSentEvery50ms() throws Exception {
        // The accelerometer is added before the activity is set up; the tilt step later fetches it
        // as the default sensor and sends its event to the registered listeners.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
        // Control steps start only once the drone has seen command 0x0F17.
        drone.awaitCommand(0x0F17, 3000);

        drone.frames.clear();
        DronePeer.idle(1000);
        int count = drone.frames.size();
        // One frame each 50 ms would be 20 a second; 12..26 allows for looper and thread timing.
        assertTrue(count + " frames in a second", count >= 12 && count <= 26);
        // The frame before any control is touched; later steps check single bytes against it, e.g.
        // byte 5 back at 0x80 after a stick is released.
        byte[] idle = {(byte) 0xCC, 0, (byte) 0x80, 0, (byte) 0x80, (byte) 0x80, 0x40, 0x40, 0, (byte) 0xFF, 0x33};
        assertArrayEquals(idle, frame(f -> true));

        // Sticks on: left stick full up is full throttle, right stick full right is full aileron.
        click(R.id.iv_rocker_ctrl);
        Rudder rocker = activity.findViewById(R.id.rocker);
        // The centre positions are in the rocker's coordinates; a 300-pixel move is taken as
        // reaching the stick's end, where the byte is 255.
        int lx = Rudder.sLeftCenterPosition.x, ly = Rudder.sLeftCenterPosition.y;
        touch(rocker, MotionEvent.ACTION_DOWN, lx, ly);
        touch(rocker, MotionEvent.ACTION_MOVE, lx, ly - 300);
        // Moving up (y falling) raises byte 1 to 255 while byte 2 stays centred at 128, so only
        // one axis moves.
        frame(f -> u(f[1]) == 255 && u(f[2]) == 128);
        touch(rocker, MotionEvent.ACTION_UP, lx, ly - 300);
        // Once the sticks are on, a released throttle rests at 128, not at the idle frame's 0.
        frame(f -> u(f[1]) == 128);
        int rx = Rudder.sRightCenterPosition.x, ry = Rudder.sRightCenterPosition.y;
        touch(rocker, MotionEvent.ACTION_DOWN, rx, ry);
        touch(rocker, MotionEvent.ACTION_MOVE, rx + 300, ry);
        frame(f -> u(f[5]) == 255 && u(f[4]) == 128);
        touch(rocker, MotionEvent.ACTION_UP, rx + 300, ry);
        frame(f -> u(f[5]) == 128);
        // A finger on each stick, the left one lifts first: the right one still steers.
        fingers(rocker, MotionEvent.ACTION_DOWN, 0, lx, ly);
        // The pointer index 1 is packed into the action, marking the right finger as the one going
        // down.
        fingers(rocker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, lx, ly, 1, rx, ry);
        // With no index bits the lifted pointer is index 0, the left finger; the next move carries
        // only id 1, so the right stick must follow that finger by its id.
        fingers(rocker, MotionEvent.ACTION_POINTER_UP, 0, lx, ly, 1, rx, ry);
        fingers(rocker, MotionEvent.ACTION_MOVE, 1, rx + 300, ry);
        frame(f -> u(f[5]) == 255);
        fingers(rocker, MotionEvent.ACTION_UP, 1, rx + 300, ry);
        frame(f -> u(f[5]) == 128);

        // Tilt, only with the sticks on: 30 degrees to the right is half aileron.
        click(R.id.iv_gsensor);
        // A 30-degree roll puts 9.81·sin 30 = 4.905 on y and 9.81·cos 30 ≈ 8.496 on z; half of the
        // 128 span from centre gives 128 + 64 = 192 in byte 5.
        SensorEvent tilt = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{
                0f, (float) (9.81 * Math.sin(Math.toRadians(30))), (float) (9.81 * Math.cos(Math.toRadians(30)))}).build();
        shadowOf(sensors).sendSensorEventToListeners(tilt);
        frame(f -> u(f[5]) == 192 && u(f[4]) == 128);
        // A second click turns tilt off and the aileron returns to centre.
        click(R.id.iv_gsensor);
        frame(f -> u(f[5]) == 128);

        // Pulses: take-off/land 400 ms, emergency stop 400 ms, return home 500 ms.
        click(R.id.iv_takeoff);
        // Each limit allows about ±100 ms or more around the stated pulse for the 50 ms frame
        // spacing and the wait in pulse().
        long takeoff = pulse(8, 0x08);
        assertTrue("take-off pulse " + takeoff, takeoff >= 300 && takeoff <= 900);
        // Called with a null view rather than through a click.
        activity.onScramClick(null);
        long scram = pulse(3, 0x01);
        assertTrue("emergency pulse " + scram, scram >= 300 && scram <= 900);
        click(R.id.iv_turn_back);
        long back = pulse(8, 0x10);
        assertTrue("return pulse " + back, back >= 400 && back <= 1000);

        click(R.id.iv_headless);
        frame(f -> (f[8] & 0x20) != 0);
        click(R.id.iv_headless);
        frame(f -> (f[8] & 0x20) == 0);

        click(R.id.iv_speed);
        // The speed setting is the two-bit field 0xC0 of byte 8: 0x40, 0x80, then back to 0 on the
        // third click.
        frame(f -> (f[8] & 0xC0) == 0x40);
        click(R.id.iv_speed);
        frame(f -> (f[8] & 0xC0) == 0x80);
        click(R.id.iv_speed);
        frame(f -> (f[8] & 0xC0) == 0);

        // Trims move by 2 within 14..114.
        click(R.id.zero_top_img);
        // One click raises byte 6 from the idle 0x40 (64) to 66.
        frame(f -> f[6] == 66);
        // Forty clicks of 2 is more than needed: byte 6 falls from 66 to 14 in 26 clicks and byte
        // 7 rises from 64 to 114 in 25, after which the limits hold them.
        for (int i = 0; i < 40; i++) {
            click(R.id.zero_bottom_img);
            click(R.id.zero_right_img);
        }
        frame(f -> f[6] == 14 && f[7] == 114);
        click(R.id.zero_left_img);
        // One step left from the top limit: 114 − 2 = 112.
        frame(f -> f[7] == 112);
    }
}
