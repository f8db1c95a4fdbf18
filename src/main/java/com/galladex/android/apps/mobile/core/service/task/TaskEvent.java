/*
 * Describes one status change of a task: a DownloadProgressStatus, progress and total size
 * figures, and an optional result object. The static factories build one event per status, and
 * only newInProgressEvent carries real progress values; every other factory passes 0 for both.
 * Tasks keep the latest event in curTaskStatus and hand each event, with the task id, to
 * TaskStatusListener.taskStatusChanged.
 */
package com.galladex.android.apps.mobile.core.service.task;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;

public class TaskEvent {

	private DownloadProgressStatus mProgressStatus;
	private float mProgress;
	private float mTotalSize;
	private DownloadActionType mActionType;
	private Object resultantObject;

	public static TaskEvent newStartEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.STARTING);

	}

	/**
	 * Values are stored as given with no scaling, e.g. newInProgressEvent(512F, 2048F) gives
	 * getProgress 512 and getTotalFileSize 2048, a quarter of the way through.
	 */
	public static TaskEvent newInProgressEvent(float progress, float totalFileSize) {

		return new TaskEvent(progress, totalFileSize,
					DownloadProgressStatus.INPROGRESS);

	}

	public static TaskEvent newErrorEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.ERROR);

	}

	public static TaskEvent newCompleteEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.COMPLETED);

	}

	public static TaskEvent newNoPermissionEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.NOPERMISSION);

	}

	public static TaskEvent newCanceledEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.CANCELED);

	}

	public static TaskEvent newCancelingEvent() {

		return new TaskEvent(0F, 0F,
					DownloadProgressStatus.CANCELING);

	}

	/**
	 * resultantObject is not set here, so it stays null until setResultantObject is called.
	 */
	public TaskEvent(float progress,
						float totalFileSize,
						DownloadProgressStatus progressStatus) {

		mProgress = progress;
		mTotalSize = totalFileSize;
		mProgressStatus = progressStatus;
	}

	public float getProgress() {
		return mProgress;
	}

	public DownloadProgressStatus getProgressStatus() {
		return mProgressStatus;
	}

    public float getTotalFileSize() {
        return mTotalSize;
    }

	/**
	 * Returns data passed out from task execution.
	 */
	public Object getResultantObject() {
		return resultantObject;
	}
	/**
	 * Sets data to be passed out from task execution.
	 */
	public void setResultantObject(Object obj) {
		// Replaces any earlier result; passing null clears it.
		resultantObject = obj;
	}

}
