/*
 * Resets the app's process-wide state so that each Robolectric test starts as a fresh install.
 * reset loads each listed class by name under the app's base package and sets every static,
 * non-final, reference-typed field to null. It then initializes SavoTaskManager with the
 * application Robolectric returns at that moment. Call it once the test's application exists,
 * because the new task manager is bound to that application.
 */
package com.galladex.android.apps.mobile.download;

import com.galladex.android.apps.mobile.core.service.SavoTaskManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Makes the app of a test a fresh install in a new process. Robolectric gives every test a new
 * application, data folder and preferences, but keeps the app's classes, so the singletons of an
 * earlier test would still hold its database, site settings, task manager and the application they
 * were made with. Their static fields are cleared, as a new process would have them, and the task
 * manager is made again for this test's application, as SavoApplication.onCreate does.
 */
public final class FreshInstall {

    /**
     * These are suffixes joined to com.galladex.android.apps.mobile. If a name does not resolve,
     * Class.forName throws ClassNotFoundException and reset stops: classes before it are already
     * cleared and those after it are not.
     */
    private static final String[] SINGLETONS = {
            "database.facade.AbstractFacade",
            "database.facade.SavoDAODatabaseHelper",
            "ui.helper.SiteSettingsHandler",
            "ui.helper.PinActivationHandler",
            "ui.helper.ActivityMapper",
            "ui.masterdetail.DetailFragmentFactory",
            "passcodesecurity.PasscodeSecurityHandler",
            "sessiontimeout.SessionTimeoutHandler",
            "core.cache.WebImageCacheManager",
            "core.cache.DownloadCacheStoreFactory",
            "core.network.SavoAPICallManager",
            "core.RecommendedKitsUpdateManager",
            "core.SavoAppUpgradeManager",
            "core.crypt.DecryptionManager",
            "core.service.SavoTaskManager",
            "core.service.DownloadHelper",
            "core.service.UploadHelper",
            "core.service.task.kit.PresentationKitHelper",
            "util.DeviceUtil",
    };

    private FreshInstall() {
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.galladex.android.apps.mobile." + name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields can't be written this way and primitive fields can't hold null, so
                // only static reference fields are cleared. Static primitives keep whatever values
                // earlier tests gave them.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // setAccessible lets private statics be written, and set with a null target
                    // writes the static field itself.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // This runs last, after SavoTaskManager's own statics were nulled above, so the manager
        // made here is the only one and holds this test's application.
        SavoTaskManager.initialize(RuntimeEnvironment.getApplication());
    }
}
