package com.galladex.android.apps.mobile.core.service.task;

/**
 * Use this enum to specify the type of task.
 */
public enum TaskType {
	/**
	 * The constants are listed in a fixed order, so reordering them changes their ordinal values.
	 */
	DOWNLOAD,
	ENCRYPT,
	DECRYPT,
	DOWNLOAD_AND_ENCRYPT;
}
