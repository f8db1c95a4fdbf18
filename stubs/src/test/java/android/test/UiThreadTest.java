/*
 * Stand-in for android.test.UiThreadTest (not in android-all). Robolectric runs every test on the
 * main thread already, so the annotation only marks the method.
 */
package android.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UiThreadTest {
}
