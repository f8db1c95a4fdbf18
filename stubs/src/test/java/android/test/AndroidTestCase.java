/*
 * Stand-in for android.test.AndroidTestCase (not in android-all): a JUnit 3 TestCase whose context is
 * the Robolectric application.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(JUnit3RobolectricRunner.class)
public abstract class AndroidTestCase extends TestCase {

    private Context context;

    /**
     * With no context set, this answers the Robolectric application, where the platform class
     * would answer null.
     */
    public Context getContext() {
        return context != null ? context : RuntimeEnvironment.getApplication();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
