/*
 * Holds tenant-wide settings such as the SSO prefix, session PIN, asset-opening and download
 * rules, and email policy, with compliance and email settings nested as objects.
 * ComplianceSettings starts as an empty object, so callers can read its flags before any are
 * assigned.
 */
package com.galladex.android.apps.mobile.model;

import android.os.Parcel;

import java.io.Serializable;

public class Tenant implements Serializable {
	public int Id;
	public String Name;
	public String ShortName;
	public String SingleSignOnUrlPrefix;
	public boolean MobileSessionPin;
	public boolean MobileOpenAssetsInExternalApplication;
	public boolean MobilePreventFlaggedAssetDownload;
	public int MobileEmailAttachmentType;  // 0 - Default Mail Client, 1 - Allow only Enterprise Apps, 2 - Do not allow Emails at all
	public String LandingPageUrl;
	public TenantComplianceSettings ComplianceSettings = new TenantComplianceSettings();
	public TenantEmailSettings EmailSettings;
	public boolean PdfForMobilePreview;

	public Tenant() {}
	
	/**
	 * Reads fields in a fixed sequence that must match whatever wrote the parcel. Booleans arrive
	 * as bytes, and any nonzero byte means true.
	 */
	private Tenant(Parcel in) {
		Id = in.readInt();
		Name = in.readString();
		ShortName = in.readString();
		SingleSignOnUrlPrefix = in.readString();
		MobileSessionPin = in.readByte() != 0;
		ComplianceSettings = in.readParcelable(null);
		MobileEmailAttachmentType = in.readInt();
		MobileOpenAssetsInExternalApplication = in.readByte() != 0;
		LandingPageUrl = in.readString();
		EmailSettings = in.readParcelable(null);
		MobilePreventFlaggedAssetDownload = in.readByte() != 0;
	}

	public TenantOutBoundEmailOption getOutBoundEmailSetting() {
		// Maps the stored integer to an option: 1 gives GoodForEnterprise, 2 gives
		// DoNotAllowEmails, and 0 or any other number falls back to DefaultEmailClient, so 7 also
		// yields the default client.
		TenantOutBoundEmailOption emailOption = TenantOutBoundEmailOption.DefaultEmailClient;
		switch (this.MobileEmailAttachmentType) {
		case 1:
			emailOption = TenantOutBoundEmailOption.GoodForEnterprise;
			break;
		case 2:
			emailOption = TenantOutBoundEmailOption.DoNotAllowEmails;
			break;
		default:
			emailOption = TenantOutBoundEmailOption.DefaultEmailClient;
			break;
		}
		return emailOption;
	}
}
