/*
 * Serializable custom field entry with a numeric id, a name and a value.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class CustomFields implements Serializable{
	private static final long serialVersionUID = -489276904581793582L;
	public int Id;
	public String Name;
	public String Value;

}
