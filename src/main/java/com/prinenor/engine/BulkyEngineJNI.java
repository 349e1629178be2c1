/*
 * Declares the native entry points of the engine library. The activity forwards its lifecycle, ad
 * and purchase callbacks here, the renderer forwards surface and frame callbacks, and the GL view
 * forwards key and sensor input. The static block loads the library when the class is first
 * initialized, before any native method can run.
 */
package com.prinenor.engine;

public class BulkyEngineJNI {
    /**
     * Static, so any code can reach the activity through this class; nothing in this class assigns
     * it.
     */
    public static BulkyEngineActivity activity;

    static {
        System.loadLibrary("bulkyengine");
    }

    // activity lifecycle
    public static native void onCreate();
    public static native void onRestart();
    public static native void onStart();
    public static native void onResume();
    public static native void onPause();
    public static native void onStop();
    public static native void onDestroy();

    // services
    public static native void onCurrencyRedeemed(int amount);
    public static native void onItemBought(int itemCode);
    public static native void onVideoAdWillStart();
    public static native void onVideoAdWillFinish();

    // renderer
    public static native void onSurfaceCreated();
    public static native void onSurfaceChanged(int width, int height);
    public static native void onDrawFrame();

    // input
    public static native void onKeyDown(int keyCode, int unicodeChar);
    public static native void onKeyUp(int keyCode, int unicodeChar);
    /**
     * sensorType is the value of Sensor.getType(), x, y and z are the first three event values,
     * and timestamp is SensorEvent's time in nanoseconds.
     */
    public static native void onSensorEvent(int sensorType, float x, float y, float z, long timestamp);
}
