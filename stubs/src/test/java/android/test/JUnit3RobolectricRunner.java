/*
 * Stand-in for the device's instrumentation test runner: runs the first-commit JUnit 3 style tests
 * (TestCase subclasses with test*() methods, setUp() and tearDown()) inside Robolectric.
 */
package android.test;

import org.junit.Test;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the device's instrumentation runner, which hands each AndroidTestCase a context through
 * setContext, this runner sets none, so the AndroidTestCase here falls back to the Robolectric
 * application.
 */
public class JUnit3RobolectricRunner extends RobolectricTestRunner {

    public JUnit3RobolectricRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        // A test class here may mix @Test methods with test*() ones and both kinds run, where a
        // JUnit 3 runner would run only the test*() methods.
        return withTestPrefixed(super.computeTestMethods(), getTestClass());
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
            throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return withTestPrefixed(super.computeTestMethods(), getTestClass());
            }

            @Override
            protected Statement methodInvoker(FrameworkMethod method, Object test) {
                Statement body = super.methodInvoker(method, test);
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        call(test, "setUp");
                        try {
                            body.evaluate();
                        } finally {
                            call(test, "tearDown");
                        }
                    }
                };
            }
        };
    }

    /** The @Test methods, then every public void no-argument test*() method that has no @Test. */
    private static List<FrameworkMethod> withTestPrefixed(List<FrameworkMethod> annotated, TestClass testClass) {
        List<FrameworkMethod> methods = new ArrayList<>(annotated);
        for (Method method : testClass.getJavaClass().getMethods()) {
            if (method.getName().startsWith("test") && method.getParameterCount() == 0
                    && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())
                    && method.getAnnotation(Test.class) == null) {
                methods.add(new FrameworkMethod(method));
            }
        }
        return methods;
    }

    /** Calls a JUnit 3 test's setUp or tearDown; other tests have neither. */
    private static void call(Object test, String name) throws Throwable {
        // The sandbox loads its own copy of TestCase, so the methods are looked up by name: the test
        // class's override, else TestCase's own.
        for (Class<?> c = test.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(test);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
