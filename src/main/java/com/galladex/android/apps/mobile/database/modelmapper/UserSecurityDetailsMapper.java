/*
 * Converts login credentials between the UserSecurity model and the stored UserSecurityDetails
 * record, copying the token, renewal token, expiry and passcode. Both methods return null when the
 * source credentials are null.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.UserSecurityDetails;
import com.galladex.android.apps.mobile.model.UserSecurity;

public class UserSecurityDetailsMapper {
    public static UserSecurity getUserSecurityInfo(UserSecurityDetails userSecurityDetails) {
        UserSecurity userSecurity = null;
        if(userSecurityDetails  != null) {
            userSecurity = new UserSecurity();
            userSecurity.setToken(userSecurityDetails.getToken());
            userSecurity.setRenewalToken(userSecurityDetails.getRenewalToken());
            userSecurity.setTokenExpiry(userSecurityDetails.getTokenExpiry());
            userSecurity.setPasscode(userSecurityDetails.getPasscode());
        }
        return userSecurity;
    }

    /**
     * Builds a new record instead of editing the one passed in; the existing record, when given,
     * only lends its Id, so the result keeps that Id with the new credential values.
     */
    public static UserSecurityDetails getUserSecurityDetails(UserSecurity userSecurity, UserSecurityDetails userSecurityDetails) {
        UserSecurityDetails userSecurityDetail = null;
        if(userSecurity != null) {
            userSecurityDetail = new UserSecurityDetails(null);
            if(userSecurityDetails != null) {
                userSecurityDetail.setId(userSecurityDetails.getId());
            }
            userSecurityDetail.setToken(userSecurity.getToken());
            userSecurityDetail.setRenewalToken(userSecurity.getRenewalToken());
            userSecurityDetail.setTokenExpiry(userSecurity.getTokenExpiry());
            userSecurityDetail.setPasscode(userSecurity.getPasscode());
        }
        return userSecurityDetail;
    }
}
