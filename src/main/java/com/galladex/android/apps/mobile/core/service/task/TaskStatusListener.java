/*
 * Callback through which a task reports each TaskEvent, keyed by its unique id.
 */
package com.galladex.android.apps.mobile.core.service.task;

public interface TaskStatusListener {
	void taskStatusChanged(String taskId, TaskEvent taskStatusEvent);
}
