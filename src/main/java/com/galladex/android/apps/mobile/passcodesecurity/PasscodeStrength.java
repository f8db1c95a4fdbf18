/*
 * Ratings from weakest to strongest; PasscodeSecurityHandler returns only Weak, Fair or Strong.
 */
package com.galladex.android.apps.mobile.passcodesecurity;

public enum PasscodeStrength {
    PasscodeStrengthNone,
    PasscodeStrengthWeak,
    PasscodeStrengthFair,
    PasscodeStrengthStrong
}
