/*
 * Serializable holder for a single preview id.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class Previews implements Serializable {

	private static final long serialVersionUID = 6949559806787715582L;
	
	public int Id;
}
