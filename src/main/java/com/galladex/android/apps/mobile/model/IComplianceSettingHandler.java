package com.galladex.android.apps.mobile.model;

/**
 * Asks whether an asset may be cached, shared or opened.
 */
public interface IComplianceSettingHandler {
	
	/**
	 * This method determines if the asset i.e. content under consideration can be downloaded/cached
	 */
	public boolean canDownloadAsset();
	
	/**
	 * This method determines if the doc/content can be emailed as a link
	 */
	public boolean canEmailLinkOfAsset();
	
	/**
	 * This method determines if the the doc/content can be downloaded and then attached into an email message
	 */
	public boolean canEmailAssetAsAttachment();
	
	/**
	 * This method determines if the doc/content can be opened on device
	 */
	public boolean canOpenAssetInDevice();

}
