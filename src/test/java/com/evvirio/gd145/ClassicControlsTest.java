/*
 * Builds MainActivity against a DronePeer and a fake accelerometer, works each flight control and
 * checks the effect in a flight frame sent over UDP. The sticks, tilt, takeoff, emergency stop,
 * headless, turn back, speed and trims are checked in that order. The mode switch is then dragged
 * to auto and back, checking which views hide and which settings activity the settings button
 * starts. FlyData state carries from one step to the next, so the expectations depend on this
 * order.
 */
package com.evvirio.gd145;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.evvirio.gd145.setting.SelftimerSettingActivity;
import com.evvirio.gd145.setting.SettingActivity;
import com.evvirio.gd145.views.Rudder;
import com.evvirio.gd145.views.SlideSwitchView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The classic flight screen's controls and its manual/auto switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ClassicControlsTest extends FlightScreenTestBase<MainActivity> {
    /**
     * Set once the activity is built, so the helpers can reach its views.
     */
    private MainActivity activity;


    /**
     * A whole gesture at one height: down at fromX, one move to toX, up at toX.
     */
    private static void drag(View view, int fromX, int toX, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Each call takes one started intent off the queue, so it reads the activity that this click
     * started.
     */
    private String settingsScreen() {
        click(R.id.setting_layout);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void controlsReachTheDroneAndTheSwitchChangesMode() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so getDefaultSensor finds it later.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drone.awaitCommand(0x0F17, 3000);

        // Frames flow once the sticks are on.
        click(R.id.iv_rocker_ctrl);
        Rudder rocker = activity.findViewById(R.id.rocker);
        // The left stick's centre, read after setup has laid the view out.
        int lx = Rudder.sLeftCenterPosition.x, ly = Rudder.sLeftCenterPosition.y;
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lx, ly, 0));
        // Moving 300 px up and left, well past the stick's travel, should give 255 at byte 1 and 0
        // at byte 2.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, lx - 300, ly - 300, 0));
        frame(f -> (f[1] & 0xFF) == 255 && (f[2] & 0xFF) == 0);
        // Releasing the stick before tilt is tested.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, lx, ly, 0));

        click(R.id.iv_gsensor);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{(float) (9.81 * Math.sin(Math.toRadians(30))), 0f, (float) (9.81 * Math.cos(Math.toRadians(30)))}).build());
        frame(f -> (f[4] & 0xFF) == 64);
        // A second tap turns tilt control off again.
        click(R.id.iv_gsensor);

        click(R.id.iv_takeoff);
        frame(f -> (f[8] & 0x08) != 0);
        // Called directly with a null view, in place of a click.
        activity.onScramClick(null);
        frame(f -> (f[3] & 0x01) != 0);
        click(R.id.iv_headless);
        frame(f -> (f[8] & 0x20) != 0);
        click(R.id.iv_turn_back);
        frame(f -> (f[8] & 0x10) != 0);
        click(R.id.iv_speed);
        // Speed takes two bits of byte 8; 0x40 is the value after one tap.
        frame(f -> (f[8] & 0xC0) == 0x40);
        click(R.id.zero_top_img);
        click(R.id.zero_left_img);
        // The trims start at 0x40 (64); one tap on each moves byte 6 up to 66 and byte 7 down to
        // 62.
        frame(f -> f[6] == 66 && f[7] == 62);

        // Manual: the settings button opens Settings.
        assertEquals(SettingActivity.class.getName(), settingsScreen());
        // Dragged to auto: the flight controls hide, the sticks stop, settings is the self-timer.
        SlideSwitchView mode = activity.findViewById(R.id.ssv_switch);
        // Measured first so the switch has a size before the drags.
        mode.measure(0, 0);
        drag(mode, 5, 200, 10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mode_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rocker).getVisibility());
        assertEquals(SelftimerSettingActivity.class.getName(), settingsScreen());
        // A tap changes nothing; dragged back to manual, the controls and sticks return.
        drag(mode, 10, 12, 10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mode_layout).getVisibility());
        drag(mode, 200, 0, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mode_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rocker).getVisibility());
        assertEquals(SettingActivity.class.getName(), settingsScreen());
        // A frame starting with 0xCC arrives again once manual mode is back.
        frame(f -> f[0] == (byte) 0xCC);
    }
}
