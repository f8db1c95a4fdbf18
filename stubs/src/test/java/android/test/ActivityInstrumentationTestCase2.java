/*
 * Stand-in for android.test.ActivityInstrumentationTestCase2 (not in android-all): getActivity()
 * starts the activity under Robolectric with the intent set beforehand.
 */
package android.test;

import android.app.Activity;
import android.content.Intent;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(JUnit3RobolectricRunner.class)
public abstract class ActivityInstrumentationTestCase2<T extends Activity> extends TestCase {

    private final Class<T> activityClass;
    private Intent intent;
    private T activity;

    public ActivityInstrumentationTestCase2(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    public void setActivityIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Nothing here finishes the activity after a test, whereas the platform class's tearDown
     * finishes the one getActivity launched.
     */
    public T getActivity() {
        if (activity == null) {
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        }
        return activity;
    }
}
