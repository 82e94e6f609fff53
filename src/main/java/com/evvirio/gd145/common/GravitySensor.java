package com.evvirio.gd145.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the accelerometer into tilt angles in degrees, x to the right and y towards the user, for
 * a phone held in landscape, and hands them to the listener while registered.
 */
public class GravitySensor implements SensorEventListener {

    public interface GravitySensorListener {
        void onSensorEvent(int x, int y);
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private GravitySensorListener listener;

    public GravitySensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setOnSensorListener(GravitySensorListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        // In landscape the device's y axis runs left-right on the screen and its x axis top-bottom.
        float gx = event.values[0];
        float gy = event.values[1];
        float gz = event.values[2];
        int roll = (int) Math.round(Math.toDegrees(Math.atan2(gy, Math.sqrt(gx * gx + gz * gz))));
        int pitch = (int) Math.round(Math.toDegrees(Math.atan2(gx, Math.sqrt(gy * gy + gz * gz))));
        listener.onSensorEvent(roll, pitch);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
