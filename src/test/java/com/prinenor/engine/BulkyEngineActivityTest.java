/*
 * Robolectric tests of the activity's bridge to the native engine. Lifecycle, renderer, key and
 * sensor calls must reach the engine in order, and sensors and the soft keyboard must follow pause
 * and resume. The storage, orientation, pop-up and exit helpers must also behave as asserted.
 * Engine calls are read back as strings from the log, and work queued on the GL thread is awaited
 * with drainGlQueue before checking.
 */
package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class BulkyEngineActivityTest extends EngineTestBase {
    @Test
    public void launchAndLifecycleReachTheEngine() {
        launch();
        // Runs one full stop-and-restart cycle, then teardown. Every activity callback must reach
        // the engine once, in Android's order, after the three from launch.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate()", "onStart()", "onResume()", "onPause()", "onStop()",
                "onRestart()", "onStart()", "onResume()", "onPause()", "onStop()", "onDestroy()"), engineCalls());
    }

    @Test
    public void rendererHandsSurfaceAndFramesToTheEngine() {
        BulkyEngineRenderer renderer = launch().m_view.getRenderer();
        // Calls the renderer directly with null GL objects, because it never uses them and only
        // forwards to the engine.
        renderer.onSurfaceCreated(null, null);
        // The width and height must pass through unchanged.
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("onSurfaceCreated()", "onSurfaceChanged(800, 480)", "onDrawFrame()"),
                engineCalls().subList(3, 6));
    }

    @Test
    public void keysReachTheEngineOnTheGlThread() throws Exception {
        launch();
        // The activity's handlers queue keys on the GL thread, so the queue is drained before the
        // calls are read.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        drainGlQueue();
        // KEYCODE_A is 29, and its character 'a' is 97.
        assertEquals(Arrays.asList("onKeyDown(29, 97)", "onKeyUp(29, 97)"), engineCalls().subList(3, 5));
    }

    @Test
    public void sensorsRegisterFollowPauseAndReachTheEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Only an accelerometer is added, so the device has no magnetic sensor.
        sensors.addSensor(accelerometer);
        launch();
        assertNull(activity.m_sensorMagneticField);
        // Enabling a sensor the device lacks must not throw.
        activity.enableSensorMagneticField(true);
        activity.enableSensorAccelerometer(true);
        assertTrue(sensors.hasListener(activity, accelerometer));
        controller.pause();
        // Pausing must unregister all of the activity's sensors.
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        // Resuming registers the accelerometer again, because it is still enabled.
        assertTrue(sensors.hasListener(activity, accelerometer));

        float[] values = { 1.5f, -2f, 9.5f };
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).setTimestamp(7).build());
        // Overwriting the array after the callback checks that the values were copied when queued;
        // the engine must still see 1.5.
        values[0] = 0; // Android reuses the event's values
        drainGlQueue();
        // 1 is Sensor.TYPE_ACCELEROMETER, and 7 is the timestamp set above.
        assertTrue(engineCalls().contains("onSensorEvent(1, 1.5, -2, 9.5, 7)"));

        activity.enableSensorAccelerometer(false);
        // Disabling unregisters at once, not only at the next pause.
        assertFalse(sensors.hasListener(activity));
    }

    @Test
    public void softKeyboardShowsHidesAndComesBackAfterPause() {
        launch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The test runs on the UI thread, where runOnUiThread runs the Runnable at once, so the
        // input method state can be checked without idling.
        activity.showKeyboard(true);
        assertTrue(activity.isKeyboardVisible());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Pausing hides the keyboard; resuming must bring it back.
        controller.pause();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        controller.resume();
        // Checked through the soft keyboard's own flag.
        assertTrue(activity.getSoftKeyboard().isVisible());
        // Releasing Enter ends typing and hides the keyboard.
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(activity.isKeyboardVisible());
        activity.showKeyboard(true);
        // An explicit hide also clears the input method's visibility.
        activity.showKeyboard(false);
        assertFalse(activity.isKeyboardVisible());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void screenOrientationFollowsTheConfiguration() {
        assertEquals(0, launch().getScreenOrientation());
        // A fresh launch after switching the qualifiers to land, so the new configuration applies.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(1, launch().getScreenOrientation()); // a portrait device turned a quarter
    }

    @Test
    public void filesInStorage() throws Exception {
        launch();
        // Availability follows the storage state, whether mounted or removed, on each call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(activity.isExternalStorageAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(activity.isExternalStorageAvailable());

        File external = new File(activity.getExternalPath());
        // The external path is the app's files folder under external storage, and it must already
        // exist as a directory after launch.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.prinenor.engine/files"), external);
        assertTrue(external.isDirectory());

        File saves = new File(activity.getFilesDir(), "saves");
        saves.mkdirs();
        for (String name : new String[] { "a.sav", "b.sav", "c.sav" })
            new File(saves, name).createNewFile();
        // Names come back joined by '|' in no fixed order, so they are compared as sets.
        assertEquals(new HashSet<String>(Arrays.asList("a.sav", "b.sav", "c.sav")),
                new HashSet<String>(Arrays.asList(activity.getFilesInDirectory("saves").split("\\|"))));
        // The same call must also find a folder under the external path.
        new File(external, "levels").mkdirs();
        new File(external, "levels/1.lvl").createNewFile();
        assertEquals("1.lvl", activity.getFilesInDirectory("levels"));
        // A missing folder gives an empty string, not null.
        assertEquals("", activity.getFilesInDirectory("missing"));
    }

    @Test
    public void systemPopUpShowsAMessageOrATitleWithIcon() {
        launch().showSystemPopUp("Saved", false);
        // The two-argument form shows the text as the message.
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With a button label and an icon, the text becomes the title and the label becomes the
        // positive button.
        activity.showSystemPopUp("Level up", false, "Go", new ColorDrawable());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level up", shadowOf(dialog).getTitle());
        assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void exitPromptFinishesOnYesOnly() throws Exception {
        launch().promptForExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(dialog).getMessage());
        // After No, the GL queue is drained so any queued work has finished before the check that
        // the activity is still running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drainGlQueue();
        assertFalse(activity.isFinishing());
        activity.promptForExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drainGlQueue();
        // After Yes, both the GL queue and the main looper are drained, so work posted to either
        // has run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
