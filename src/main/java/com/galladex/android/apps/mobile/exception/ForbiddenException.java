/*
 * Exception type for a forbidden request, passing only its message to HandlerException.
 */
package com.galladex.android.apps.mobile.exception;

public class ForbiddenException extends HandlerException {

	public ForbiddenException(String exceptionMessage) {
		super(exceptionMessage);
	}
	

	private static final long serialVersionUID = 5294037629177497222L;

}
