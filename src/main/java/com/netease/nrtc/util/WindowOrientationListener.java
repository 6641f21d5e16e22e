/*
 * SensorListener turns each accelerometer reading into a rotation and reports it to the subclass's
 * onProposedRotationChanged only when it differs from the last one proposed. The class itself
 * never registers the listener; the owner uses sensorManager, sensor, rate and handler for that
 * and tracks enabled, and calls reset so the next reading is reported again.
 */
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Proposes the display rotation (0 to 3, as Surface.ROTATION_*) from the accelerometer, and tells
 * each change. The owner enables it by registering sensorListener for sensor, under lock.
 */
public abstract class WindowOrientationListener {

    /** Below this in both axes the device lies flat and proposes nothing. */
    private static final float FLAT = 3f;

    public final Object lock = new Object();
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public final int rate = SensorManager.SENSOR_DELAY_UI;
    public final Handler handler;
    public final SensorListener sensorListener = new SensorListener();
    public boolean enabled;

    public final class SensorListener implements SensorEventListener {
        /**
         * -1 means nothing has been proposed yet, so the first reading after reset is reported
         * even if it matches an earlier rotation.
         */
        private int proposed = -1;

        public void reset() {
            proposed = -1;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) < FLAT && Math.abs(y) < FLAT) {
                return;
            }
            // The axis of larger magnitude decides, with a tie going to y: x=1, y=9 gives 0; y=-9
            // gives 2; x=9, y=1 gives 1; x=-9 gives 3.
            int rotation = Math.abs(y) >= Math.abs(x) ? (y > 0 ? 0 : 2) : (x > 0 ? 1 : 3);
            if (rotation != proposed) {
                proposed = rotation;
                onProposedRotationChanged(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    }

    protected WindowOrientationListener(Context context, Handler handler) {
        this.handler = handler;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // sensor is null when there is no sensor service or no accelerometer, and the owner has to
        // check this before registering.
        this.sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public abstract void onProposedRotationChanged(int rotation);
}
