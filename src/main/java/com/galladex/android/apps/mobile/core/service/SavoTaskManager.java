package com.galladex.android.apps.mobile.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.task.DownloadTaskFactory;
import com.galladex.android.apps.mobile.core.service.task.Task;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.core.service.task.kit.EncryptedAssetCopyTask;
import com.galladex.android.apps.mobile.core.service.task.upload.UploadTask;
import com.galladex.android.apps.mobile.model.Document;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class for managing the SavoService
 * Implements open communication with outside clients and provides a mechanism for
 * operation running in the service
 * Also provides functions for obtaining directly.
 * <p/>
 * Generally we should keep TaskManager as a Singelton with context that will allow the TaskManager getInstance()
 * from activities to get the Instance directly withoout having to use Messengers or bindings
 */
public class SavoTaskManager {


    /**
     * Holds the application context, not an activity context, so it does not keep an activity
     * alive.
     */
    private static SavoTaskManager taskManagerInstance;
    private Context mContext;
    private HashMap<String, Task> mTaskHashMap;
    private TaskStatusEventDistributor mTaskStatusEventDistributor;

    private SavoTaskManager(Context context) {
        mTaskHashMap = new HashMap<>();

        this.mContext = context;
        mTaskStatusEventDistributor = new TaskStatusEventDistributor();
    }

    /**
     * Note that this function runs in the main thread of the UI and is not blocking
     *
     * @param context Context used for getting application wide instance of the TaskManager
     */
    public static void initialize(Context context) {
        // Does nothing once an instance exists or when context is null.
        if (taskManagerInstance == null) {
            if (context != null) {
                taskManagerInstance = new SavoTaskManager(context.getApplicationContext());
            }
        }
    }

    /*
     * Function for setting the instance (not likely to be used)
     */
    public static void setInstance(SavoTaskManager taskManager){
        taskManagerInstance = taskManager;
    }

    /**
     * Gets the instance of the Task Manager
     *
     * @param context Context used to create the instance of the
     * @return An instance of the Task manager
     */
    public static SavoTaskManager getInstance(Context context) {
        if (taskManagerInstance == null) {
            if (context != null) {
                taskManagerInstance = new SavoTaskManager(context.getApplicationContext());
            }
        }
        return taskManagerInstance;
    }

    /**
     * Get a taskManager instance through this call.
     * Context must be created by now
     *
     * @return A TaskManager instance
     */
    public static SavoTaskManager getInstance() {
        // Returns null until initialize or getInstance(Context) has run.
        return taskManagerInstance;
    }

    /**
     * Used to spawn a bundle into the service
     * The caller needs to create a generic incomplete bundle here so that we dont have
     * unnecessary information loss
     *
     * @param infoBundle InfoBundle that is sent into the SavoService for processing a new request
     * @return True, if bundle was processed, false otherwise
     */
    public boolean processBundle(Bundle infoBundle) {
        boolean didStartService = false;
        // The task id is the deduplication key: a second bundle for an id still in the map is
        // dropped and false is returned.
        String taskId = infoBundle.getString("Task::KeyTaskId");

        // The map is filled only later, in createNewTask on the service side, so two quick
        // requests for the same id can both get through here.
        if (!mTaskHashMap.containsKey(taskId)) {

            // Invoke a special callback for initializing the task
            mTaskStatusEventDistributor.invokeTaskInitializeEvent(taskId);

            Intent startServiceIntent = new Intent(mContext, SavoService.class);
            startServiceIntent.putExtra(SavoService.KEY_SERVICE_INFO_BUNDLE, infoBundle);
            mContext.startService(startServiceIntent);

            didStartService = true;
        }
        return didStartService;
    }

    /**
     * Cancels a previous scheduled task
     *
     * @param taskId Task Id usually generated with the Document Id. (See DownloadableItem class)
     */
    public void cancelTaskWithId(String taskId) {
        if (mTaskHashMap.containsKey(taskId)) {
            // Cancelling does not remove the entry here; the entry goes away when the service
            // calls removeTaskFromHashMap.
            mTaskHashMap.get(taskId).cancel();
        }
    }

    /**
     * Cancel all on-going tasks in sequence
     */
    public void cancelAllOnGoingTasks() {
        // Tasks are cancelled one at a time while iterating, so cancel must not change the map
        // within this loop.
        if (mTaskHashMap != null && mTaskHashMap.size() > 0) {
            Iterator<String> iterator = mTaskHashMap.keySet().iterator();
            String id;
            Task task;
            while (iterator.hasNext()) {
                id = iterator.next();
                task = mTaskHashMap.get(id);
                task.cancel();
            }
        }
    }


    /**
     * Returns a scheduled task with Id.
     *
     * @param taskId Id of the task. Usually the document Id
     * @return A generic Task class
     */
    public Task getScheduledTaskWithId (String taskId) {
        return mTaskHashMap.get(taskId);
    }

    /**
     * Adds a listener for certain task . The library handles the callbacks for the Listeners
     *
     * @param identifier TaskId of the task to listen to. Usually the document Id
     * @param listener    The listener implementation
     * @return True if the listener was added, false otherwise
     */
    public boolean addTaskStatusListenerForTaskWithId(String identifier, TaskStatusListener listener) {
        return mTaskStatusEventDistributor.addTaskStatusListenerForTaskWithId(identifier, listener);
    }

    /**
     * Removes a task status listener for the id on which progress is being monitored
     *
     * @param identifier TaskId of the task to listen to. Usually the document Id
     * @param listener    TaskStatusListener implementation
     */
    public void removeTaskStatusListenerForTaskWithId(String identifier, TaskStatusListener listener) {
        mTaskStatusEventDistributor.removeTaskStatusListenerForTaskWithId(identifier, listener);

    }

    /**
     * To use the weak reference we had to make an event dispatcher for the listeners
     *
     * @return Current TaskStatusEventDistributor
     */
    public TaskStatusEventDistributor getCurrentTaskStatusListener() {
        return mTaskStatusEventDistributor;
    }

    /**
     * Package-private so that only the service layer can register or remove tasks.
     */
    void setTaskInHashMap(String id, Task downloadTask) {
        this.mTaskHashMap.put(id, downloadTask);
    }

    void removeTaskFromHashMap(String id) {
        mTaskHashMap.remove(id);
        Log.d("SavoTaskManager", "task removed with id - " + id + ". New size - " + mTaskHashMap.size());
    }

    TaskEvent getTaskStatusForTask(String id) {
        Task task = mTaskHashMap.get(id);
        // Returns null when no task with this id is in the map, and listeners receive that null as
        // their first status.
        return task != null ? task.getCurrentTaskStatus() : null;
    }

    /**
     * Function to create new task with a information bundle.
     * This method also adds the new task it creates into the the HashMap
     * and hence we do not have to add any task after creating one using this function
     *
     * @param infoBundle Information bundle from the service start intent
     * @return A new task
     */
    public Task createNewTask(Bundle infoBundle, int downloadServiceLockId, TaskServiceListener listener) {

        // If no known key matches, newTask stays null, and a null is stored under taskId and
        // returned.
        String taskId = (String) infoBundle.get("Task::KeyTaskId");
        Task newTask = null;

        // The checks run in order, so a bundle with both a download item and another key becomes a
        // download task.
        if (infoBundle.containsKey("DownloadTask::DownloadableItemModel")) {
            // it is downloadable item
            // Note that the exception for this case is handled in the invoking method see SavoService::onStartCommand
            newTask = DownloadTaskFactory.getDownloadTask(infoBundle, downloadServiceLockId, listener);

        } else if (infoBundle.containsKey("AssetCopyTask::DocumentModel")) {
            // if it is a document copy
            Context context = SavoApplication.getInstance().getApplicationContext();
            TaskStatusEventDistributor statusEventDistributor =
                    SavoTaskManager.getInstance(context).getCurrentTaskStatusListener();
            newTask = new EncryptedAssetCopyTask(context, infoBundle, statusEventDistributor,
                    downloadServiceLockId, listener);
        } else if (infoBundle.containsKey("UploadTask::EXTRA_UPLOADABLE_ITEM")) {

            Context context = SavoApplication.getInstance().getApplicationContext();
            TaskStatusEventDistributor statusEventDistributor =
                    SavoTaskManager.getInstance(context).getCurrentTaskStatusListener();
            newTask = new UploadTask<>(context, infoBundle, statusEventDistributor,
                    downloadServiceLockId, listener, Document.class);

        }

        setTaskInHashMap(taskId, newTask);
        return newTask;
    }
}
