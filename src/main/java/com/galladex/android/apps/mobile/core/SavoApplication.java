/*
 * Gives the process one place for its shared services and for a full reset. A static instance is
 * published from attachBaseContext and onCreate, and other code reaches the database helper, the
 * token and the caches through it. The lazy getters are synchronized or read volatile fields.
 * ResetApp tears state down in a fixed order: tasks, then data, preferences, files, caches and
 * handlers, and the in-memory token last, so the next getToken reads the emptied database.
 */
package com.galladex.android.apps.mobile.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.commonsware.cwac.bus.SimpleBus;
import com.commonsware.cwac.cache.CacheBase;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.core.cache.WebImageCache;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.UserSecurity;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.FileUtil;
import com.galladex.android.apps.mobile.util.LocaleUtil;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application object. It holds the process-wide state: the access token, whether the user
 * has passed the start screens in this process, the locale taken from the user's settings and
 * the two image caches.
 * <p>
 * onCreate is kept light, since it runs before every screen and for every Robolectric test; the
 * caches and the token are built on first use.
 * </p>
 */
public class SavoApplication extends Application {

    private static final String TAG = "SavoApplication";

    private static final String IMAGE_CACHE_FOLDER = "WebImageCache";
    private static final String PREVIEW_CACHE_FOLDER = "PreviewImageCache";
    /**
     * Number of images each cache keeps in memory.
     */
    private static final int IMAGE_CACHE_MEMORY_SIZE = 50;
    private static final int PREVIEW_CACHE_MEMORY_SIZE = 100;
    /**
     * Cached image files older than this are dropped from disk when a cache is created.
     */
    private static final long DISK_CACHE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private static SavoApplication sInstance;

    /**
     * The decrypted access token, or null when it has to be read from the database again.
     */
    private volatile String mToken;
    /**
     * Volatile so a value set on one thread is seen by the others; ResetApp puts it back to false.
     */
    private volatile boolean mAppInitialised = false;
    private WebImageCache mCache;
    private WebImageCache mPreviewCache;

    /**
     * The running application. Set as soon as the base context is attached, so it is usable by
     * content providers, which are created before onCreate.
     */
    public static SavoApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // Runs before the other initializers, so resources they load already use the user's
        // locale.
        setupApplicationLocale();
        // The download service looks the task manager up without a context, also when the system
        // restarts it in a new process.
        SavoTaskManager.initialize(this);
        AnalyticsServiceManager.getInstance().initAnalyticsManager(this);
    }

    /**
     * A configuration change brings back the device locale, so the user's locale is applied
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupApplicationLocale();
    }

    public SavoDAODatabaseHelper getDaoDataProvider() {
        return SavoDAODatabaseHelper.getDAOSavoDatabase(this);
    }

    /**
     * The access token, or null when the device is not activated. It is read from the database
     * on first use and kept until {@link #resetToken()}, which the API layer calls before it
     * renews the token.
     */
    public String getToken() {
        // Read once into a local, so the null check and the return use the same value even if
        // resetToken runs on another thread in between.
        String token = mToken;
        if (token == null) {
            UserSecurity security = getDaoDataProvider().ReadUserSecurityDetails();
            // An empty stored token counts as none: it is not kept, null is returned, and each
            // later call reads the database again.
            if (security != null && security.getToken() != null && security.getToken().length() > 0) {
                token = security.getToken();
                mToken = token;
            }
        }
        return token;
    }

    /**
     * Forgets the kept token; the next {@link #getToken()} reads the database.
     */
    public void resetToken() {
        mToken = null;
    }

    /**
     * The stored passcode hash (see {@link SavoDAODatabaseHelper#getHash(String)}), read from the
     * database on every call so a new passcode counts at once. Null when the device is not
     * activated, empty or null when no passcode has been created.
     */
    public String getPasscode() {
        UserSecurity security = getDaoDataProvider().ReadUserSecurityDetails();
        return security != null ? security.getPasscode() : null;
    }

    public boolean isAppInitialised() {
        return mAppInitialised;
    }

    public void setAppInitialised(boolean appInitialised) {
        mAppInitialised = appInitialised;
    }

    /**
     * Applies the locale stored from the user's settings to the application resources and as
     * the default locale. Without a stored or valid locale the device locale stays.
     */
    public void setupApplicationLocale() {
        Locale locale = LocaleUtil.getLocaleFromLocaleCode(new SavoPreferences(this).getLocale());
        if (locale == null) {
            return;
        }

        // Set before the comparison below, so the default locale follows the stored one even when
        // the resources need no update.
        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        // A copy is edited, so the live configuration only changes through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        // Returning here avoids an updateConfiguration call that would change nothing.
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Cache for the images of the lists, such as kit images.
     */
    public synchronized WebImageCache getCache() {
        File cacheRoot = getImageCacheRoot(IMAGE_CACHE_FOLDER);
        if (mCache == null) {
            // Built once, then kept until ResetApp drops it. Each cache gets its own SimpleBus, so
            // the two caches do not share a bus.
            mCache = new WebImageCache(cacheRoot, new SimpleBus(), newDiskCachePolicy(), IMAGE_CACHE_MEMORY_SIZE, null);
        }
        return mCache;
    }

    /**
     * Cache for avatars and the images inside comments and html text; it is also the one
     * {@link com.galladex.android.apps.mobile.core.cache.WebImageCacheManager} loads through.
     */
    public synchronized WebImageCache getPreviewCache() {
        File cacheRoot = getImageCacheRoot(PREVIEW_CACHE_FOLDER);
        if (mPreviewCache == null) {
            mPreviewCache = new WebImageCache(cacheRoot, new SimpleBus(), newDiskCachePolicy(), PREVIEW_CACHE_MEMORY_SIZE, null);
        }
        return mPreviewCache;
    }

    /**
     * Wipes everything the user left on the device and returns the application to its first-run
     * state: running downloads, the database, the preferences (except the stored version code,
     * which the upgrade check needs), downloaded and decrypted files, the image caches, the site
     * settings, the session timer and the kept token.
     */
    public void ResetApp() {
        // Downloads are cancelled first, so no running task writes rows or files back after they
        // are deleted below.
        SavoTaskManager taskManager = SavoTaskManager.getInstance(this);
        if (taskManager != null) {
            taskManager.cancelAllOnGoingTasks();
        }

        // A failed database delete is only printed, so the rest of the reset still runs.
        try {
            getDaoDataProvider().Delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SavoPreferences preferences = new SavoPreferences(this);
        // The version code is read before clearing and written back afterwards, so performUpgrade
        // sees an unchanged version and does not repeat the upgrade steps. A value of -1 is not
        // written back.
        int versionCode = preferences.getVersionCode();
        preferences.clearSavoPreferences();
        if (versionCode != -1) {
            preferences.setVersionCode(versionCode);
        }

        deleteDownloadedFiles();
        synchronized (this) {
            // Dropping the references makes the next getCache or getPreviewCache build new caches.
            // The lock is the same one those synchronized getters take.
            mCache = null;
            mPreviewCache = null;
        }
        FileUtil.clearImageCache();
        FileUtil.clearTemporarilyDecryptedAssets();

        SiteSettingsHandler.getInstance(this).resetSiteSettings();
        // Released so nothing of the old session's timeout handling is kept after the reset.
        SessionTimeoutHandler.releaseHandler();

        // Cleared only after the database is deleted, so a concurrent getToken cannot cache the
        // old token again once it is reset.
        resetToken();
        // isAppInitialised reads false afterwards, so the start screens are passed again in this
        // process.
        setAppInitialised(false);
        SLog.log(Log.INFO, TAG, "application reset");
    }

    /**
     * Downloads live on every storage volume the app can write to, their decrypted copies, the
     * kit previews and the tenant logo under the internal files dir.
     */
    private void deleteDownloadedFiles() {
        List<File> folders = new ArrayList<File>();

        List<File> roots = new ArrayList<File>();
        // The internal files dir is always a root; each non-null external dir adds one more.
        roots.add(getFilesDir());
        File[] externalRoots = getExternalFilesDirs(null);
        if (externalRoots != null) {
            for (File externalRoot : externalRoots) {
                // An unmounted volume is listed as null.
                if (externalRoot != null) {
                    roots.add(externalRoot);
                }
            }
        }
        for (File root : roots) {
            // The same three folders are listed under every root; one internal and one external
            // volume give six entries.
            folders.add(new File(root, FilePathUtil.ASSET_DIRECTORY_NAME));
            folders.add(new File(root, FilePathUtil.ASSET_KIT_DIRECTORY_NAME));
            folders.add(new File(root, FilePathUtil.TEMP_DOWNLOAD_DIR));
        }
        // These two are not per volume: the previews folder comes from FilePathUtil and the logo
        // folder sits only under the internal files dir.
        folders.add(new File(FilePathUtil.NewFilePathBuilder.getPreviewsFolderPathForDocumentsInsideRecommendedKit(this)));
        folders.add(new File(getFilesDir(), FilePathUtil.LOGO_FOLDER));

        FileUtil.deleteFilesRecursiveAsync(folders);
    }

    /**
     * The folder is made again on every call, as clearing the image cache removes the whole cache
     * dir.
     */
    private File getImageCacheRoot(String folderName) {
        File cacheRoot = new File(getCacheDir(), folderName);
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    private static CacheBase.DiskCachePolicy newDiskCachePolicy() {
        return new CacheBase.DiskCachePolicy() {
            @Override
            public boolean eligibleForDiskCache(File cachedFile) {
                // The limit is 7 x 24 x 60 x 60 x 1000 = 604,800,000 ms. A file last written 3
                // days ago (259,200,000 ms) is eligible; one written 8 days ago (691,200,000 ms)
                // is not. A missing file has lastModified 0, so it is never eligible.
                return (System.currentTimeMillis() - cachedFile.lastModified()) <= DISK_CACHE_MAX_AGE;
            }
        };
    }
}
