/*
 * Hosts the GL surface and moves input from the UI thread to the GL thread. Key and sensor
 * callbacks copy the values they need out of the Android event. queueEvent then runs a Runnable on
 * the renderer's thread, which hands those values to the native engine through BulkyEngineJNI. As
 * a result, native input calls are made on the same thread as the renderer's surface and frame
 * calls.
 */
package com.prinenor.engine;

import android.content.Context;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class BulkyEngineGLSurfaceView extends GLSurfaceView {
    private final BulkyEngineRenderer m_renderer = new BulkyEngineRenderer();

    public BulkyEngineGLSurfaceView(Context context) {
        super(context);
        // Lets the view hold focus in touch mode, so it can receive key events.
        setFocusableInTouchMode(true);
        // setRenderer starts the GL thread that later runs the queued Runnables. GLSurfaceView
        // accepts it only once per view, so the renderer is a final field created with the view.
        setRenderer(m_renderer);
    }

    public BulkyEngineRenderer getRenderer() {
        return m_renderer;
    }

    public void queueKeyDownEvent(final int keyCode, KeyEvent event) {
        // Read now, on the calling thread, so the Runnable carries plain ints rather than the
        // event. For KEYCODE_A the engine receives (29, 97).
        final int unicodeChar = event.getUnicodeChar();
        queueEvent(new Runnable() {
            public void run() {
                BulkyEngineJNI.onKeyDown(keyCode, unicodeChar);
            }
        });
    }

    public void queueKeyUpEvent(final int keyCode, KeyEvent event) {
        final int unicodeChar = event.getUnicodeChar();
        queueEvent(new Runnable() {
            public void run() {
                BulkyEngineJNI.onKeyUp(keyCode, unicodeChar);
            }
        });
    }

    public void queueSensorAccelerometerEvent(SensorEvent event) {
        queueSensorEvent(event);
    }

    public void queueSensorMagneticFieldEvent(SensorEvent event) {
        queueSensorEvent(event);
    }

    public void queueSensorOrientationEvent(SensorEvent event) {
        queueSensorEvent(event);
    }

    public void queueSensorGyroscopeEvent(SensorEvent event) {
        queueSensorEvent(event);
    }

    // Android reuses the event and its values: copy them before queueing
    private void queueSensorEvent(SensorEvent event) {
        final int type = event.sensor.getType();
        final float x = event.values[0], y = event.values[1], z = event.values[2];
        final long timestamp = event.timestamp;
        queueEvent(new Runnable() {
            public void run() {
                BulkyEngineJNI.onSensorEvent(type, x, y, z, timestamp);
            }
        });
    }
}
