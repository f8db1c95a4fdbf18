/*
 * Serializable owner record holding an id, display name and email.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class Owner implements Serializable  {
	
	private static final long serialVersionUID = -4002296490640783879L;
	public int Id;
	public String DisplayName;
	public String Email;
}
