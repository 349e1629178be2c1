package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class BulkyEngineActivityTest extends EngineTestBase {
    @Test
    public void launchAndLifecycleReachTheEngine() {
        launch();
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate()", "onStart()", "onResume()", "onPause()", "onStop()",
                "onRestart()", "onStart()", "onResume()", "onPause()", "onStop()", "onDestroy()"), engineCalls());
    }
}
