/*
 * Stand-in for android.test.mock.MockContext (not in android-all): a context with nothing behind
 * it, for code that only passes a context along.
 */
package android.test.mock;

import android.content.ContextWrapper;

public class MockContext extends ContextWrapper {

    /**
     * Calls reach a null base and throw NullPointerException, where the platform MockContext
     * throws UnsupportedOperationException.
     */
    public MockContext() {
        super(null);
    }
}
