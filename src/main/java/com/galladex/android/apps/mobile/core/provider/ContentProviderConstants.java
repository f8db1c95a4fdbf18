/*
 * Holds constants shared by the content provider classes; the private constructor keeps the class
 * from being instantiated.
 */
package com.galladex.android.apps.mobile.core.provider;

import java.util.concurrent.TimeUnit;

/**
 * Constants shared by the content provider classes.
 * */
public class ContentProviderConstants {

	/**
	 * Unit of the keep-alive time of the idle threads in {@link SavoContentProvider}'s decryption
	 * pool.
	 * */
	public static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private ContentProviderConstants() {
	}
}
