/*
 * Holds four tenant-level email permission flags and can turn them into an Android Parcel and
 * back, so the object can be passed between components; it is also Serializable. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order, one byte each, or the
 * values read back land in the wrong flags.
 */
package com.galladex.android.apps.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TenantEmailSettings implements Parcelable, Serializable{
    public boolean AllowOutboundEmailNotification;
    public boolean AllowOutboundEmailToNonRegisteredUsers;
    public boolean AllowOutboundEmailUsingSenderDisplayName;
    public boolean AllowSystemEmailNotification;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as a single byte, 1 for true and 0 for false; the reader counts
        // any nonzero byte as true.
        dest.writeByte((byte) (this.AllowOutboundEmailNotification ? 1 : 0));
        dest.writeByte((byte) (this.AllowOutboundEmailToNonRegisteredUsers ? 1 : 0));
        dest.writeByte((byte) (this.AllowOutboundEmailUsingSenderDisplayName ? 1 : 0));
        dest.writeByte((byte) (this.AllowSystemEmailNotification ? 1 : 0));
    }

    public TenantEmailSettings() {
    }

    private TenantEmailSettings(Parcel in) {
        this.AllowOutboundEmailNotification = in.readByte() != 0;
        this.AllowOutboundEmailToNonRegisteredUsers = in.readByte() != 0;
        this.AllowOutboundEmailUsingSenderDisplayName = in.readByte() != 0;
        this.AllowSystemEmailNotification = in.readByte() != 0;
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field to rebuild instances;
     * createFromParcel hands the parcel to the private constructor.
     */
    public static final Parcelable.Creator<TenantEmailSettings> CREATOR = new Parcelable.Creator<TenantEmailSettings>() {
        public TenantEmailSettings createFromParcel(Parcel source) {
            return new TenantEmailSettings(source);
        }

        public TenantEmailSettings[] newArray(int size) {
            return new TenantEmailSettings[size];
        }
    };
}
