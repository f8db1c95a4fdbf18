/*
 * Declares the yes-or-no permission checks an item answers, such as download, email and open-in.
 */
package com.galladex.android.apps.mobile.model;

public interface IComplianceConfig {

	boolean canDownload();
	
	boolean canEmailAsLink();
	
	boolean canEmailAsAttachment();
	
	boolean canOpenIn();
	
	boolean isFlagged();
	
}
