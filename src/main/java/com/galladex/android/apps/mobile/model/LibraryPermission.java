/*
 * Four flags saying whether auditing, asking, viewing and publishing are permitted in a library.
 */
package com.galladex.android.apps.mobile.model;

public class LibraryPermission {
	public boolean CanAuditAssets;
	public boolean CanAskQuestions;
	public boolean CanViewAssets;
	public boolean CanPublishAssets;
}
