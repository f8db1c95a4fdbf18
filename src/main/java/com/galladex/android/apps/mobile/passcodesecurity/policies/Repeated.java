/*
 * Matches when any character appears more than once, e.g. "1231" (first and last '1') but not
 * "1234"; strings of zero or one character return false.
 */
package com.galladex.android.apps.mobile.passcodesecurity.policies;

import com.galladex.android.apps.mobile.passcodesecurity.PasscodeSecurityPolicy;

public class Repeated implements PasscodeSecurityPolicy {
    private int MINIMUM_REPETITIONS = 2;

    @Override
    public boolean validatePasscode(String passcode) {
        boolean valid = false;
        // freq is not reset for each index, so it counts every equal pair found so far plus one;
        // with MINIMUM_REPETITIONS at 2, the first equal pair returns true.
        int freq = 1;
        if (passcode.length() > 1) {
            for (int index = 0; index < passcode.length() - 1; index++) {
                for (int index2 = index + 1; index2 < passcode.length(); index2++) {
                    if (passcode.charAt(index) == passcode.charAt(index2))
                        freq++;
                }

                if (freq >= MINIMUM_REPETITIONS) {
                    valid = true;
                    break;
                }
            }
        }

        return valid;
    }
}
