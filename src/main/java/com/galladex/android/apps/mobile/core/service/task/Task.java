package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;

/**
 * Base class for tasks run by the task service. Once a task has run, the service is
 * notified so it can clean up after it.
 * Use notifyProcessStatus() to report the current status of the task.
 */
public abstract class Task implements Runnable {

	public static final String KEY_TASK_ID = "Task::KeyTaskId";

	protected TaskEvent curTaskStatus;
	/** used to store the status of the task execution
     * after the process method is run */
    protected boolean wasExecSuccessful;
    protected boolean mIsCanceled;

	/** Stores member context variable */
	protected Context mContext;

	protected Bundle mInfoBundle;
	protected TaskStatusListener mTaskStatusListener;
	protected String mTaskUniqueId;
	protected TaskServiceListener mTaskServiceListener;
	private int mServiceId;

	public Task(Context context,
				Bundle infoBundle,
				TaskStatusListener taskStatusListener,
				int serviceId,
				TaskServiceListener taskServiceListener) {

		mContext = context;
		mInfoBundle = infoBundle;
		mTaskStatusListener = taskStatusListener;
		mIsCanceled = false;
		mServiceId = serviceId;
		mTaskServiceListener = taskServiceListener;
		// The id comes only from the info bundle, so a bundle without KEY_TASK_ID leaves it null
		// and validateInputs rejects the task at run time.
		mTaskUniqueId = mInfoBundle.getString(KEY_TASK_ID);
	}

	@Override
	public void run() {

		try {
			// A task canceled before it starts skips all processing, but the finally block still
			// reports status and releases the service.
			if ( mIsCanceled ) {
				return;
			}

			// Invalid inputs throw here and are caught below, so they are reported as a failed
			// run.
			validateInputs();

			if (preProcess()) {
	            process();
	            postProcess();
	        }
            else {
                // preProcess returning false skips process and postProcess and marks the run as
                // failed.
                wasExecSuccessful = false;
            }
		}
		catch (Throwable e) {
            wasExecSuccessful = false;
            e.printStackTrace();
        }
		finally {
			// Status goes to the listener before the service is told the task is done.
			notifyProcessStatus();
			notifyServiceOfTaskCompletion();
		}
	}

	/**
	 * This method is used for validating the inputs given to run the task.
	 */
	private void validateInputs() throws IllegalArgumentException {

		if ( mServiceId <= 0 ) {
			throw new IllegalArgumentException("Task must require service id, use setter method to set its valve.");
		}

		if ( mTaskServiceListener == null ) {
			throw new IllegalArgumentException("Task must require TaskServiceListener, use setter method to set its valve.");
		}

		if ( mTaskUniqueId == null ) {
			throw new IllegalArgumentException("Task must require a unique id, pass this in info bundle with key 'Task::KeyTaskId'.");
		}
	}

	/** This method is used to cancel the current task
     * that is running */
    public void cancel() {
        mIsCanceled = true;
    }

	public TaskEvent getCurrentTaskStatus() {
		return curTaskStatus;
	}

    /**
	 * Preprocessing of the task, should be anything that needs doing before the main processing.
	 * */
	abstract protected boolean preProcess();
	/**
	 * Main processing of the task.
	 */
	abstract protected void process();
	/**
	 * Post processing of the task.
	 */
	abstract protected void postProcess();

    /**
     * Notifies the process status of the task to its listener.
     * */
    abstract protected void notifyProcessStatus();

	protected void notifyServiceOfTaskCompletion() {

		// The null check together with clearing the listener makes a second call do nothing.
		if ( mTaskServiceListener != null ) {
			mTaskServiceListener.invalidateServiceForTaskWithId(mServiceId, mTaskUniqueId);

			//release the listener so the service is notified only once
			mTaskServiceListener = null;
		}
	}

}
