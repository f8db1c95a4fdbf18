/*
 * Serializable tag record with a long id and a display name.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class Tags implements Serializable {

	private static final long serialVersionUID = 3568482773615671924L;

	public long Id;
	public String Name;
	
	public Tags(){
    }
	
}
