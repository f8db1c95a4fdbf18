/*
 * A checked exception carrying a message and, optionally, a cause; callers must catch or declare
 * it.
 */
package com.galladex.android.apps.mobile.exception;

/**
 * Base of the checked exceptions raised by the data and network handlers. SavoExceptionHandler
 * decides by subclass what to do with one.
 */
public class HandlerException extends Exception {

	public HandlerException(String exceptionMessage) {
		super(exceptionMessage);
	}


	/**
	 * Keeps the failure that caused this one, so its stack trace is not lost.
	 */
	public HandlerException(String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
	}


	/**
	 * Fixed, so serialized instances stay readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = -2372245407306524813L;

}
