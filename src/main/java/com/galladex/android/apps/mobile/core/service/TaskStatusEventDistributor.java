package com.galladex.android.apps.mobile.core.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.util.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Event distributor that distributes task specific events to the UI thread.
 * Since all the invocations on the UI are handled in the main thread for all threads excluding the
 * main thread, we need to distribute the invocation messages to the UI thread manually.
 */
public class TaskStatusEventDistributor implements TaskStatusListener {

    private static final String TAG = "TaskStatusEventDistributor";
    private static final String STRING_DEFAULT = "default";
    private static final String MSG_TASK_ID_KEY = "TaskID";
    /**
     * Listeners are held through weak references, so a listener that is no longer referenced
     * elsewhere is dropped during cleanup.
     */
    private HashMap<String, ArrayList<SavoWeakReference<TaskStatusListener>>> mListenerHashMap = new HashMap<>();
    /**
     * The handler is bound to the looper of the thread that builds this distributor, so it must be
     * created on the main thread.
     */
    private Handler mUiThreadHandler = new EventDistributorHandler();

    /**
     * Adds a listener for a task and immediately relays the task's current status to it
     *
     * @param taskId   Id of the task to listen to
     * @param listener TaskStatusListener implementation
     * @return True if the listener was added, false otherwise
     */
    public boolean addTaskStatusListenerForTaskWithId(String taskId, TaskStatusListener listener) {

        boolean didAddListener = false;

        ArrayList<SavoWeakReference<TaskStatusListener>> taskListenerList = mListenerHashMap.get(taskId);

        if (taskListenerList == null) {
            taskListenerList = new ArrayList<>();
            SLog.log(Log.DEBUG, TAG, " adding listener list for task - " + taskId);
            mListenerHashMap.put(taskId, taskListenerList);
        }

        SavoWeakReference<TaskStatusListener> weakListener = new SavoWeakReference<>(listener);

        // Duplicate detection depends on how SavoWeakReference defines equals.
        if (!taskListenerList.contains(weakListener)) {
            taskListenerList.add(weakListener);
            didAddListener = true;
            SLog.log(Log.DEBUG, TAG, " adding listener for task and "
                    + "relaying progress - " + taskId);
            // Get the task progress for the task and relay
            weakListener.get().taskStatusChanged(taskId,
                    SavoTaskManager.getInstance(SavoApplication.getInstance()).getTaskStatusForTask(taskId));
        }

        cleanupListenerList();

        return didAddListener;
    }

    /**
     * Removes a listener for a certain task id
     *
     * @param taskId   Id of the task about which the progress is being monitored
     * @param listener TaskStatusListener implementation
     */
    public void removeTaskStatusListenerForTaskWithId(String taskId, TaskStatusListener listener) {
        ArrayList<SavoWeakReference<TaskStatusListener>> taskListenerList = mListenerHashMap.get(taskId);

        if (taskListenerList != null) {
            taskListenerList.remove(new SavoWeakReference<>(listener));

            // Clean up the entry in the hash map
            // if no other listeners exist
            if (taskListenerList.size() <= 0) {
                mListenerHashMap.remove(taskId);
            }
        }
        cleanupListenerList();
    }

    /**
     * Used to relay a task which in most cases would be a start download event
     *
     * @param taskId (The taskId is determined by the task implementation)
     */
    public void invokeTaskInitializeEvent(String taskId) {
        // Create a progress bundle for the event start
        SLog.log(Log.DEBUG,"DEBUG::TaskStatusEventDistributor","sending download initialize callback");
        taskStatusChanged(taskId, TaskEvent.newStartEvent());
    }

    @Override
    public void taskStatusChanged(String taskId, TaskEvent progress) {
        // Every event is sent through the handler, so listeners are always called on the handler's
        // thread and not on the worker thread.
        Message progressMessage = mUiThreadHandler.obtainMessage();
        Bundle messageBundle = new Bundle();
        progressMessage.what = 1;
        messageBundle.putString(MSG_TASK_ID_KEY, taskId);
        progressMessage.setData(messageBundle);
        progressMessage.obj = progress;

        // progress must not be null, or logging throws before the message is sent.
        SLog.log(Log.DEBUG, TAG, "EventStatus - " + progress.getProgressStatus()
                + " progress - " + progress.getProgress());

        mUiThreadHandler.sendMessage(progressMessage);
    }

    /**
     * Removes the TaskListeners that are not valid anymore
     * iteratively
     */
    private void cleanupListenerList() {
        Set<String> taskIdSet = mListenerHashMap.keySet();

        Iterator<String> taskIterator = taskIdSet.iterator();
        String key;
        ArrayList<SavoWeakReference<TaskStatusListener>> listenerArrayList;
        while (taskIterator.hasNext()) {
            key = taskIterator.next();
            listenerArrayList = mListenerHashMap.get(key);
            // Iterating backward lets items be removed by index without skipping any.
            for (int i = listenerArrayList.size() - 1; i >= 0; i--) {
                if (!listenerArrayList.get(i).isObjectValid()) {
                    listenerArrayList.remove(i);
                }
            }

            // Now remove the body of the Id
            if (listenerArrayList.isEmpty()) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // key set.
                taskIterator.remove();
                SLog.log(Log.DEBUG, TAG, "Cleaning up listener list for id - " + key);
            }
        }
    }


    /**
     * Class for performing thread management by helping pass on messages to the
     * thread the distributor was created on.
     * We use this to relay download status progress to the listeners.
     */
    class EventDistributorHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A message without a task id falls back to "default" and is ignored.
            String taskId = msg.getData().getString(MSG_TASK_ID_KEY, STRING_DEFAULT);

            TaskEvent event = (TaskEvent) msg.obj;

            if (!taskId.equals(STRING_DEFAULT)) {

                ArrayList<SavoWeakReference<TaskStatusListener>> listenerList = mListenerHashMap.get(taskId);

                if (listenerList != null) {
                    /* Make a clone and then operate on the cloned one
                     * since we do not want our original list to be messed
                     * with in any means (in case we remove items in the loop for some unknown reason)
                     */
                    ArrayList<SavoWeakReference<TaskStatusListener>> clonedListenerList =
                            new ArrayList<>(listenerList);
                    for (int i = 0; i < clonedListenerList.size(); i++) {
                        TaskStatusListener listener = clonedListenerList.get(i).get();
                        // The referent may already be collected, so an empty reference is skipped.
                        if (listener != null) {
                            listener.taskStatusChanged(taskId, event);
                        }
                    }
                }
            }
        }
    }
}
