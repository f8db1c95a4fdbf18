/*
 * Shared setup for the app's Robolectric test cases. Before each test body runs, it makes sure the
 * in-JVM server is up, resets the app and activates it with a fixed PIN. Activation is
 * asynchronous, so setUp blocks on a latch that the activation listener releases. The listener is
 * detached afterward so it cannot outlive the test.
 */
package com.galladex.android.apps.mobile;

import android.test.AndroidTestCase;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.LooperMode;

import stubs.server.SharedServer;

/**
 * Base class of the app's JUnit 3 style tests: each runs inside Robolectric, with getContext() the
 * application. As on a device, the test body runs on its own thread while the main looper runs on
 * the main thread, so a test can wait for a broadcast or callback that is delivered there. The
 * stand-in API server runs in the same JVM (started by the first test) as the network the tests
 * call, and the app is activated, as it was on the device these tests were written for.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public abstract class SavoTest extends AndroidTestCase {

    /** Seed PIN of user 1002 (tenant 2, no session PIN). */
    private static final String ACTIVATION_PIN = "CT7Q";

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The server has to be running before activate(), because activation talks to it.
        SharedServer.ensureStarted();
        activate();
    }

    /**
     * Activates the app with the seed's PIN of a tenant without a session PIN, through the app's
     * own activation (PinActivationHandler saves the tokens). The app is reset first: the
     * database session is static and outlives the test that opened it, while the key its tokens
     * were encrypted with went with that test's preferences.
     */
    private void activate() throws InterruptedException {
        SavoApplication.getInstance().ResetApp();
        // Either success or failure counts this down once, so a failed activation also ends the
        // wait instead of hanging until the timeout.
        final CountDownLatch finished = new CountDownLatch(1);
        PinActivationHandler.ActivationStatusListener listener = new PinActivationHandler.ActivationStatusListener() {

            @Override
            public void activationSuccessful() {
                finished.countDown();
            }

            @Override
            public void activationFailed(PinActivationHandler.ActivationStatus status) {
                finished.countDown();
            }

            @Override
            public void activationInitiated() {
            }
        };
        PinActivationHandler.getInstance().addActivationStatusListener(listener);
        try {
            PinActivationHandler.getInstance().activate(getContext(), ACTIVATION_PIN);
            // The result of await is not checked, so after 30 seconds the test goes on whether or
            // not activation reported back.
            finished.await(30, TimeUnit.SECONDS);
        } finally {
            // The listener is removed in finally because the handler is a shared singleton. A
            // listener left behind would count down a stale latch during later tests.
            PinActivationHandler.getInstance().removeActivationStatusListener(listener);
        }
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
