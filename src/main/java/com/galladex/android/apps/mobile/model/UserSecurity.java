package com.galladex.android.apps.mobile.model;

/**
 * The Class UserSecurity stores the security related details such as token and passcode.
 */
public class UserSecurity {

    /** The token. */
    private String mToken;

    /** The renewal token. */
    private String mRenewalToken;

    /** The token expiry time. */
    private String mTokenExpiry;

    /** The passcode. */
    private String mPasscode;

    /**
     * Instantiates a new user security.
     */
    public UserSecurity() {
    }

    /**
     * Instantiates a new user security.
     *
     * @param token the token
     * @param passcode the passcode
     */
    public UserSecurity(String token, String passcode) {
        // The renewal token and expiry stay null when this constructor is used.
        this.mToken = token;
        this.mPasscode = passcode;
    }

    /**
     * Instantiates a new user security.
     *
     * @param token the token
     * @param renewalToken the renewal token
     * @param tokenExpiry the token expiry time
     * @param passcode the passcode
     */
    public UserSecurity(String token, String renewalToken, String tokenExpiry, String passcode) {
        this.mToken = token;
        this.mRenewalToken = renewalToken;
        this.mTokenExpiry = tokenExpiry;
        this.mPasscode = passcode;
    }

    /**
     * Gets the token.
     *
     * @return the token
     */
    public final String getToken() {
        // Getters return exactly what was stored; none of these values is checked, parsed or
        // copied.
        return mToken;
    }

    /**
     * Gets the renewal token.
     *
     * @return the renewal token
     */
    public String getRenewalToken() {
        return mRenewalToken;
    }

    /**
     * Gets the token expiry time.
     *
     * @return the token expiry
     */
    public String getTokenExpiry() {
        // The expiry is kept as a raw string; no parsing or format check happens in this class.
        return mTokenExpiry;
    }

    /**
     * Gets the passcode.
     *
     * @return the passcode
     */
    public final String getPasscode() {
        return mPasscode;
    }

    /**
     * Sets the token.
     *
     * @param token the new token
     */
    public void setToken(String token) {
        // The setters replace one value each and leave the others as they are, so a new token does
        // not clear the renewal token or expiry.
        mToken = token;
    }

    /**
     * Sets the renewal token.
     *
     * @param renewalToken the new renewal token
     */
    public void setRenewalToken(String renewalToken) {
        mRenewalToken = renewalToken;
    }

    /**
     * Sets the token expiry time.
     *
     * @param tokenExpiry the new token expiry
     */
    public void setTokenExpiry(String tokenExpiry) {
        mTokenExpiry = tokenExpiry;
    }

    /**
     * Sets the passcode.
     *
     * @param passcode the new passcode
     */
    public void setPasscode(String passcode) {
        mPasscode = passcode;
    }

}
