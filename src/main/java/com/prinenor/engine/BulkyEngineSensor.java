/*
 * Wraps one hardware sensor and its registration, with the activity itself as the listener.
 * getSensor builds a wrapper only when the device has that sensor type. enable records the wanted
 * state and registers or unregisters at once. onPause and onResume drop and restore the
 * registration around the activity's pause without changing that wanted state.
 */
package com.prinenor.engine;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class BulkyEngineSensor {
    private final SensorManager m_manager;
    private final Sensor m_sensor;
    private final int m_rate;
    private final SensorEventListener m_listener;
    private boolean m_enabled;

    private BulkyEngineSensor(SensorManager manager, Sensor sensor, int rate, SensorEventListener listener) {
        m_manager = manager;
        m_sensor = sensor;
        m_rate = rate;
        m_listener = listener;
    }

    public static BulkyEngineSensor getSensor(int type, int rate, Activity activity) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        // A device without this sensor type yields null instead of a wrapper, so callers must
        // null-check before calling enable.
        if (sensor == null)
            return null;
        // The cast throws ClassCastException unless the activity implements SensorEventListener.
        return new BulkyEngineSensor(manager, sensor, rate, (SensorEventListener) activity);
    }

    public void enable(boolean bEnable) {
        m_enabled = bEnable;
        if (bEnable)
            m_manager.registerListener(m_listener, m_sensor, m_rate);
        else
            m_manager.unregisterListener(m_listener, m_sensor);
    }

    public void onPause() {
        // m_enabled is left true, so onResume registers again.
        if (m_enabled)
            m_manager.unregisterListener(m_listener, m_sensor);
    }

    public void onResume() {
        if (m_enabled)
            m_manager.registerListener(m_listener, m_sensor, m_rate);
    }
}
