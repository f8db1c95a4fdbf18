/*
 * Signals an authentication failure; SavoExceptionHandler resets the application when it receives
 * one.
 */
package com.galladex.android.apps.mobile.exception;

public class AuthenticationException extends HandlerException {

	public AuthenticationException(String exceptionMessage) {
		super(exceptionMessage);
	}

	private static final long serialVersionUID = 175499518954374758L;

}
