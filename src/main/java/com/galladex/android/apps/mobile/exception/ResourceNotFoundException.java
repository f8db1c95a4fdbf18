/*
 * Exception type for a resource that was not found, passing its message to HandlerException.
 */
package com.galladex.android.apps.mobile.exception;

public class ResourceNotFoundException extends HandlerException {

	public ResourceNotFoundException(String exceptionMessage) {
		super(exceptionMessage);
	}
	

	private static final long serialVersionUID = -7985485689557946267L;

}
