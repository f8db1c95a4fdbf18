package com.galladex.android.apps.mobile.core;

import java.lang.ref.WeakReference;

/**
 * Wrapper class for WeakReference to validate reference in equals and hashcode methods
 */
public class SavoWeakReference <T> extends WeakReference<T> {

	public SavoWeakReference(T referent) {
		super(referent);
	}
	
	/**
	 * Two references whose referents have both been collected compare equal. If only this referent
	 * is alive, it is compared with null and so is normally unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		//First check if the parameter is a WeakReference
		if (obj instanceof SavoWeakReference<?>){
			//Check if the referents are valid and then compare equality of referent
			//If the referent objects are already GCd , compare for equality return true
			if (this.get() != null) 
				return this.get().equals(((SavoWeakReference<?>)obj).get());
			else if (((SavoWeakReference<?>)obj).get() == null)
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// The hash follows the referent while it is alive and falls back to identity once it is
		// collected, so a reference used as a hash key can change its hash after collection and
		// not be found again.
		if (this.get() != null){
			//if the referent object is valid, return referent's hashcode
			return this.get().hashCode();
		}
		//this should rarely happen
		return super.hashCode();
	}
	
	public boolean isObjectValid(){
		return this.get() != null;
	}

}
