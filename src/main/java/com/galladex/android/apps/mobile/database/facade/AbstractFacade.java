/*
 * Lazily builds database access shared by every facade subclass: one static DaoMaster over the
 * writable "Savo.db" database and one static DaoSession made from it. Subclasses call
 * getSessionDao for each operation; it builds both objects on first use and returns the same
 * session afterwards. setSessionDao swaps that shared session for all facades at once, and
 * sDbSerialExecutor runs queued database work.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.migrationhelper.SavoDevOpenHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AbstractFacade {

    private final static int CORE_POOL_SIZE = 1;
    private final static int MAXIMUM_POOL_SIZE = 1;
    private final static int KEEP_ALIVE = 1;

    private static DaoMaster sDaoMaster;
    private static DaoSession sDaoSession;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "DatabaseAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 32 waiting tasks. With the one thread busy and 32 already queued, the
     * executor's default policy rejects the next submission by throwing
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(32);

    /**
     * Core and maximum size are both 1, so queued tasks run one at a time in submission order. The
     * keep-alive never applies, because core threads are not timed out by default.
     */
    protected static final Executor sDbSerialExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * @return dao master
     */
    private final DaoMaster getMasterDao(Context context) {

        if (sDaoMaster == null && context != null) {
            SavoDevOpenHelper helper = new SavoDevOpenHelper(context, "Savo.db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            sDaoMaster = new DaoMaster(db);
        }
        return sDaoMaster;
    }

    /**
     * @return dao session
     */
    protected final DaoSession getSessionDao(Context context) {

        // Uses the application context, or the application's own when null is passed, so
        // getMasterDao always gets a non-null context.
        context = context != null ? context.getApplicationContext()
                : SavoApplication.getInstance().getApplicationContext();

        if (sDaoSession == null) {
            DaoMaster daoMaster = getMasterDao(context);
            if (daoMaster != null) {
                sDaoSession = daoMaster.newSession();
            }
        }
        return sDaoSession;
    }


    /**
     * setter for the shared session
     */
    public void setSessionDao(DaoSession daoSession) {
        sDaoSession = daoSession;
    }
    /**
     * async api callback interface with result
     */
    public interface IDatabaseOperationCallback<T> {
        /**
         * callback when the database operation is complete
         */
        public void onDbOperationComplete(T result);
    }

}
