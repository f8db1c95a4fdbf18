/*
 * Serializable compliance flags for an asset: library setting use, flagged state, linking,
 * opening, emailing and customizing permissions, and a numeric customize process type.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class ComplianceSettings implements Serializable  {
	private static final long serialVersionUID = 7087926857521459295L;
	public boolean UseLibraryComplianceSetting;
	public boolean Flagged;
	public boolean AllowLinkingAndSharing;
	public boolean AllowOpeningAssetsInMobileApps;
	public boolean AllowEmailingOfDocuments;
	public boolean AllowNativeCustomizeOutput;
	public int CustomizeProcessType;
}
