/*
 * Receives each start intent's info bundle, has SavoTaskManager build and register a task from it,
 * and runs that task on its own thread pool. Tasks report back through TaskServiceListener to drop
 * their registration and release this start, or to be pulled from the pool's queue.
 */
package com.galladex.android.apps.mobile.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.galladex.android.apps.mobile.core.service.task.Task;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.util.SLog;

/**
 * Primary service endpoint declared in the Manifest of the Project
 * Other activities and modules should and must access this class through an Intent
 */
public class SavoService extends Service implements TaskServiceListener {

    public static final String KEY_SERVICE_INFO_BUNDLE = "SavoService::InfoBundle";
    private static final String TAG = "SAVO::SavoService";
    private SavoThreadPoolExecutor mThreadPoolExecutor;

    @Override
    public void onCreate() {
        mThreadPoolExecutor = new SavoThreadPoolExecutor();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.log(Log.ERROR, TAG, "flag - " + flags);

        if (intent != null) {
            Bundle infoBundle = intent.getBundleExtra(KEY_SERVICE_INFO_BUNDLE);

            try {
                // The startId travels with the task so invalidateServiceForTaskWithId can later
                // stop exactly this start; any creation or queueing failure is only printed.
                Task newTask = SavoTaskManager.getInstance().createNewTask(infoBundle, startId, this);
                mThreadPoolExecutor.execute(newTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SLog.log(Log.ERROR, TAG, "Received null intent");
        }
        // If the system kills the service, it is not restarted for these starts.
        return START_NOT_STICKY;
    }

    @Override
    public void invalidateServiceForTaskWithId(int downloadServiceLockId, String taskId) {
        // Dropping the map entry lets processBundle accept the same task id again;
        // stopSelf(startId) ends the service only when this is the newest start.
        SavoTaskManager.getInstance(SavoService.this).removeTaskFromHashMap(taskId);
        stopSelf(downloadServiceLockId);
    }

    @Override
    public boolean removeTask(Task taskTobeRemoved) {
        // ThreadPoolExecutor.remove succeeds only for a task still waiting in the queue, not one
        // already running.
        return this.mThreadPoolExecutor.remove(taskTobeRemoved);
    }
}
