/*
 * Serializable pair of a key string and a value string.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class Content implements Serializable {

	private static final long serialVersionUID = 1551889710275487536L;
	
	public String Key;
	public String Value;
	 
}
