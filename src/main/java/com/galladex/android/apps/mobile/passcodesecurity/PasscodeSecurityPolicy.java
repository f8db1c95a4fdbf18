/*
 * Pattern check contract: true from validatePasscode means the passcode shows that pattern.
 */
package com.galladex.android.apps.mobile.passcodesecurity;

public interface PasscodeSecurityPolicy {
    public boolean validatePasscode(String passcode);
}
