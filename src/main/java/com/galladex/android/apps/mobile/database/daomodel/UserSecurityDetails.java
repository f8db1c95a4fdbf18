/*
 * Value holder for an id plus token, renewalToken, tokenExpiry and passcode, all kept as strings.
 * It has no DAO session or active-entity methods, so its getters and setters only read and write
 * fields.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class UserSecurityDetails {

    private Long id;
    private String token;
    private String renewalToken;
    /**
     * The expiry is stored as a String, so any comparison needs the caller to parse it; this class
     * does not interpret its format.
     */
    private String tokenExpiry;
    private String passcode;

    public UserSecurityDetails() {
    }

    public UserSecurityDetails(Long id) {
        this.id = id;
    }

    public UserSecurityDetails(Long id, String token, String renewalToken, String tokenExpiry, String passcode) {
        this.id = id;
        this.token = token;
        this.renewalToken = renewalToken;
        this.tokenExpiry = tokenExpiry;
        this.passcode = passcode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRenewalToken() {
        return renewalToken;
    }

    public void setRenewalToken(String renewalToken) {
        this.renewalToken = renewalToken;
    }

    public String getTokenExpiry() {
        return tokenExpiry;
    }

    public void setTokenExpiry(String tokenExpiry) {
        this.tokenExpiry = tokenExpiry;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

}
