/*
 * Models a document template whose equality and hash depend only on Id, while its sort order
 * depends only on Name.
 */
package com.galladex.android.apps.mobile.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Template implements Comparable<Template>, Serializable {
	
	public String Name;
	public String Description;
	public boolean IsSystem;
	public int Id;
	
	public Template() {
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof Template)) return false;
		if (this.Id == ((Template)obj).Id) return true;
		else return false;
	}

	@Override
	public int hashCode() {
		return Id;
	}

	@Override
	public int compareTo(@NonNull Template o) {
		// Compares names with String.compareTo, so ordering is case-sensitive and a null Name
		// throws NullPointerException. Two templates with different Ids but equal names compare as
		// 0.
		return Name.compareTo(o.Name);
	}
}
