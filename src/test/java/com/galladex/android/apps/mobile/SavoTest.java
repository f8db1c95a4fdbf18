package com.galladex.android.apps.mobile;

import android.test.AndroidTestCase;

import org.robolectric.annotation.LooperMode;

/**
 * Base class of the app's JUnit 3 style tests: each runs inside Robolectric, with getContext() the
 * application. As on a device, the test body runs on its own thread while the main looper runs on
 * the main thread, so a test can wait for a broadcast or callback that is delivered there.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public abstract class SavoTest extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
