/*
 * Carries the tenant's compliance rules for emailing, sharing, flagged assets and customized
 * output. It can cross process boundaries either as a Parcelable or through Java serialization.
 * writeToParcel and the private Parcel constructor form a pair that must stay in lockstep, and
 * CREATOR is the hook Android uses to rebuild instances from a parcel.
 */
package com.galladex.android.apps.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TenantComplianceSettings implements Parcelable, Serializable {
	public boolean AllowEmailingOfDocuments;
	public boolean AllowFlaggedAssets;
	public boolean AllowNativeCustomizeOutput;
	public int CustomizeProcessType;
	public boolean AllowLinkingAndSharing;
	public String FlagDescription;
	public boolean FlaggedAllowEmailingOfDocuments;
	public String FlagIconType;
	public String FlagLabel;

	public TenantComplianceSettings() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int mFlags) {
		// Writes each boolean as one byte, 1 for true and 0 for false. The field order here
		// differs from declaration order, and it must match the reading constructor exactly or
		// values land in the wrong fields.
		dest.writeByte((byte) ((AllowEmailingOfDocuments) ? 1 :0));
		dest.writeByte((byte) ((AllowFlaggedAssets) ? 1 :0));
		dest.writeByte((byte) ((AllowLinkingAndSharing) ? 1 :0));
		dest.writeByte((byte) ((AllowNativeCustomizeOutput) ? 1 :0));
		dest.writeByte((byte) ((FlaggedAllowEmailingOfDocuments) ? 1 :0));
		dest.writeInt(CustomizeProcessType);
		dest.writeString(FlagDescription);
		dest.writeString(FlagIconType);
		dest.writeString(FlagLabel);
	}
	
	public static final Parcelable.Creator<TenantComplianceSettings> CREATOR = new Creator<TenantComplianceSettings>() {
		
		@Override
		public TenantComplianceSettings[] newArray(int size) {
			return new TenantComplianceSettings[size];
		}
		
		@Override
		public TenantComplianceSettings createFromParcel(Parcel in) {
			return new TenantComplianceSettings(in);
		}
	};
	
	private TenantComplianceSettings(Parcel in) {
		// Treats any nonzero byte as true, mirroring the 1 or 0 written by writeToParcel.
		AllowEmailingOfDocuments = in.readByte() != 0;
		AllowFlaggedAssets = in.readByte() != 0;
		AllowLinkingAndSharing = in.readByte() != 0;
		AllowNativeCustomizeOutput = in.readByte() != 0;
		FlaggedAllowEmailingOfDocuments = in.readByte() != 0;
		CustomizeProcessType = in.readInt();
		FlagDescription = in.readString();
		FlagIconType = in.readString();
		FlagLabel = in.readString();
	}
}
