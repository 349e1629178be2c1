/*
 * Base class for the activity tests. launch builds and fully sets up a fresh activity, replacing
 * controller and activity each time. The log helpers read what was logged under a tag, and
 * drainGlQueue waits for the GL thread.
 */
package com.prinenor.engine;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected ActivityController<BulkyEngineActivity> controller;
    protected BulkyEngineActivity activity;

    protected BulkyEngineActivity launch() {
        // setup runs create, start, postCreate, resume and visible. That is why three engine
        // lifecycle calls come before everything the tests check.
        controller = Robolectric.buildActivity(BulkyEngineActivity.class, new Intent()).setup();
        activity = controller.get();
        return activity;
    }

    // what reached the engine: the engine stand-in logs each call under the tag BulkyEngine
    protected static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        // Lines starting with *** are skipped, so only the call records remain.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BulkyEngine"))
            if (!item.msg.startsWith("***"))
                calls.add(item.msg);
        return calls;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    // waits until what is queued on the GL thread so far has run
    protected void drainGlQueue() throws InterruptedException {
        // The GL thread runs queued events in order, so this marker runs only after everything
        // queued before it; the latch opens when it runs.
        final CountDownLatch done = new CountDownLatch(1);
        activity.m_view.queueEvent(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the marker has not run within 5 seconds, for example when the GL
        // thread never runs.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
