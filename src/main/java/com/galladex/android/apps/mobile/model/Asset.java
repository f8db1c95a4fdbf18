/*
 * Base type for library items such as custom pages: holds the shared metadata and defines equality
 * by numeric Id. isFlagged and every sharing, download and open-in check answer false here, so a
 * subclass must override one to allow that action, as CustomPage does for emailing a link.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.Date;

public abstract class Asset implements Serializable, ISavoItem, IComplianceConfig {
	
	private static final long serialVersionUID = 1L;
	public int Id;
	public String UrlToView;
	public String Title;
	public Library Library;
	public Owner Owner;
	public CustomFields[] CustomFields;
	public Tags[] Tags;
	public int Rating;
	public int AverageRating;
	public int RatedBy;
	public int CommentCount;
	public ComplianceSettings ComplianceSettings;
	public Date CreatedDate;
	public Date ModifiedDate;
	public Date LastViewedDate;
	public String Status;
	
	public static String ASSET_STATUS_RETIRED = "Retired";
	public static String ASSET_STATUS_ACTIVE = "Active";
	
	/**
	 * Compares by Id only; a null or non-Asset argument is never equal.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof Asset && this.Id == ((Asset)o).Id;
	}
	
	@Override
	public int hashCode(){
		// Returning Id keeps hashing consistent with equals, so equal assets land in the same hash
		// bucket.
		return this.Id;
	}
	
	@Override
	public boolean isFlagged() {
		return false;
	}

	@Override
	public boolean canEmailAsAttachment() {
		return false;
	}

	@Override
	public boolean canEmailAsLink() {
		return false;
	}

	@Override
	public boolean canDownload() {
	      return false;
	  }

	@Override
	public boolean canOpenIn() {
	      return false;
	}
	
	public boolean isRetired() {
	    // Case-sensitive: only the exact status Retired counts, and a missing status is not
	    // retired.
	    return Status != null && Status.equals(Asset.ASSET_STATUS_RETIRED);
	}
	
	public abstract String getCommentUrl();
	
	public abstract String getRatingUrl();

}
