package com.galladex.android.apps.mobile.core.service.task;

/**
 * This interface is meant for notifying TaskService on the completion of task execution
 * so that any housekeeping work of the task can be carried on by the service.
 */
public interface TaskServiceListener {

	/**
	 * Called once per task from notifyServiceOfTaskCompletion, with the service id and the task's
	 * unique id.
	 */
	void invalidateServiceForTaskWithId(int serviceId, String taskUniqueId);

	boolean removeTask(Task task);
}
