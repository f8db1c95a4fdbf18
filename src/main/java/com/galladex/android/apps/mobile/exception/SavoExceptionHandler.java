/*
 * Resets the application for an AuthenticationException and reports it handled; every other
 * exception returns false and stays with the caller.
 */
package com.galladex.android.apps.mobile.exception;

import com.galladex.android.apps.mobile.core.SavoApplication;

public class SavoExceptionHandler {

	public static boolean handleException(Exception ex){
		boolean handled = false;
		if(ex instanceof AuthenticationException){
			SavoApplication.getInstance().ResetApp();
			handled = true;
		}
		
		
		return handled;

	}
}
