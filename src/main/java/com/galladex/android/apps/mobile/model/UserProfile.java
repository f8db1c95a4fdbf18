/*
 * Holds a user's contact and organisation details as public string fields, any of which may be
 * null; User.getAddressString reads Address, City, StateOrProvince and PostalCode. The public
 * constructor leaves every field null.
 */
package com.galladex.android.apps.mobile.model;

import android.os.Parcel;

import java.io.Serializable;

public class UserProfile implements Serializable {

    /**
     * Reads all fourteen strings in a fixed order; whatever wrote the parcel must use this same
     * order, or values end up in the wrong fields.
     */
    private UserProfile(Parcel in) {
        Address = in.readString();
        City = in.readString();
        Company = in.readString();
        Country = in.readString();
        Department = in.readString();
        Division = in.readString();
        EmployeeId = in.readString();
        FaxPhone = in.readString();
        HomePhone = in.readString();
        MobilePhone = in.readString();
        PostalCode = in.readString();
        StateOrProvince = in.readString();
        WorkPhone = in.readString();
        Biography = in.readString();
    }

    public UserProfile() {
        super();
    }

    public String Address;
    public String City;
    public String Company;
    public String Country;
    public String Department;
    public String Division;
    public String EmployeeId;
    public String FaxPhone;
    public String HomePhone;
    public String MobilePhone;
    public String PostalCode;
    public String StateOrProvince;
    public String WorkPhone;
    public String Biography;
}
