/*
 * Base for assets that can be fetched to the device. It stores the download URL, cached file path,
 * size and progress state, and answers the IComplianceConfig checks from the inherited
 * ComplianceSettings and retired flag. Every compliance check treats missing settings as a
 * refusal. Subclasses supply the file name and URLs. canEmailAsAttachment calls the overridable
 * getUrlToDownload, so a subclass that returns null there can never be attached.
 */
package com.galladex.android.apps.mobile.model;

import android.text.TextUtils;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.util.DateUtils;

public abstract class DownloadableAsset extends Asset  implements IDownloadableItem {
	private static final long serialVersionUID = 1L;
	
	public int FileSize;
	
	public int startingBytesEncrypted;
	public String cachedFileLocation;
	public String UrlToDownload;
	public DownloadProgressStatus DownloadStatus;
	
	public abstract String getFileName();
	
	@Override
	public DownloadProgressStatus getDownloadStatus() {
		return DownloadStatus;
	}
	
	@Override
	public boolean canDownload(){
		// TextUtils.isEmpty treats both null and an empty string as no URL, so either one blocks
		// downloading, and so does retirement.
		return !isRetired() && !TextUtils.isEmpty(UrlToDownload);
	}
	
	@Override
	public boolean canEmailAsLink(){
		// Linking is allowed even for retired assets; only the settings flag decides.
		return (ComplianceSettings != null)?ComplianceSettings.AllowLinkingAndSharing:false; 
	}
	
	@Override
	public boolean canEmailAsAttachment(){
		// Uses the getter rather than the field, so for Post, whose getUrlToDownload returns null,
		// this is always false.
		return ((ComplianceSettings != null && !isRetired()) && (ComplianceSettings.AllowEmailingOfDocuments && getUrlToDownload() != null));
	}
	
	@Override
	public boolean canOpenIn() {
		return (ComplianceSettings != null && !isRetired()) && ComplianceSettings.AllowOpeningAssetsInMobileApps;
	}
	
	@Override
	public boolean isFlagged(){
		return (ComplianceSettings != null)? ComplianceSettings.Flagged:false;
	}
	
	@Override
	public void setCachedFileLocation(String cachedfilePath) {
		this.cachedFileLocation = cachedfilePath;
	}
	
	@Override
	public String getCachedFileLocation() {
		return this.cachedFileLocation;
	}
	
	@Override
	public void setUrlToDownload(String urlToDownload) {
		this.UrlToDownload = urlToDownload;
	}
	
	@Override
	public void setDownloadStatus(DownloadProgressStatus downloadStatus) {
		this.DownloadStatus = downloadStatus;
	}
	
	@Override
	public String getRecentlyViewedSubTitle() {
		return  String.format(SavoApplication.getInstance().getResources().getString(R.string.recent_item_subtitle), 
				DateUtils.getDateDispMessage(LastViewedDate, 
						SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
	}

	@Override
	public String getSubTitle() {
		// Owner must be non-null here. Its display name fills the first slot of the subtitle
		// format and the modified date fills the second.
		return  String.format(SavoApplication.getInstance().getResources().getString(R.string.search_result_item_subtitle), 
				Owner.DisplayName, 
				DateUtils.getDateDispMessage(ModifiedDate, 
						SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
	}
	
	@Override
	public int getFileSize(){
		return this.FileSize;
	}
	
	@Override
	public void setStartingBytesEncrypted(int startingBytesEncrypted){
		this.startingBytesEncrypted = startingBytesEncrypted;
	}
}
