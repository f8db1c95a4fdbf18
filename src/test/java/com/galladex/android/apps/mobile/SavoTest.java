package com.galladex.android.apps.mobile;

import android.test.AndroidTestCase;

/**
 * Base class of the app's JUnit 3 style tests: each runs inside Robolectric, with getContext() the
 * application.
 */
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
