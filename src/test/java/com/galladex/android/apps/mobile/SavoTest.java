package com.galladex.android.apps.mobile;

import android.test.AndroidTestCase;

import org.robolectric.annotation.LooperMode;

/**
 * Base class of the app's JUnit 3 style tests: each runs inside Robolectric, with getContext() the
 * application. Some wait on the main thread for a broadcast or callback that background work posts
 * there, as they did on a device; the legacy looper mode delivers those posts as they are made.
 */
@LooperMode(LooperMode.Mode.LEGACY)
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
