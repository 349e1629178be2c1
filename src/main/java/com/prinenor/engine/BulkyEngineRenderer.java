/*
 * Forwards the GLSurfaceView callbacks, which run on the GL thread, to the native engine. Each
 * call runs inside a lock on mutexRenderer.
 */
package com.prinenor.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BulkyEngineRenderer implements GLSurfaceView.Renderer {
    /**
     * Public, so code outside the renderer can hold this lock while it touches engine state. While
     * it is held, surface changes and frames wait.
     */
    public final Object mutexRenderer = new Object();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized(mutexRenderer) {
            BulkyEngineJNI.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized(mutexRenderer) {
            BulkyEngineJNI.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized(mutexRenderer) {
            BulkyEngineJNI.onDrawFrame();
        }
    }
}
