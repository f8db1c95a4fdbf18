/*
 * A one-method contract whose implementers supply a current Context.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;

public interface IActiveContext {
	
	/**
	 * Returns the context of the currently active activity
	 */
	Context getActiveContext();
}
