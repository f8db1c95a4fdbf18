/*
 * Matches passcodes in which every neighbouring pair differs by the same step of at least two,
 * such as "1357" (each difference -2) or "9753"; "1358" fails at its last step and "1122" at its
 * first.
 */
package com.galladex.android.apps.mobile.passcodesecurity.policies;

import com.galladex.android.apps.mobile.passcodesecurity.PasscodeSecurityPolicy;

public class ArithmeticProgression implements PasscodeSecurityPolicy {
    @Override
    public boolean validatePasscode(String passcode) {
        boolean valid = true;
        // Strings of zero or one character keep valid true and count as a match.
        if (passcode.length() > 1) {
            int tentativeSum = 0;
            int sumCurrent = 0;
            for (int index = 0; index < passcode.length() - 1; index++) {
                sumCurrent = (int) passcode.charAt(index) - (int) passcode.charAt(index + 1);
                if (Math.abs(sumCurrent) >= 2) {
                    if (index == 0) {
                        tentativeSum = sumCurrent;
                    } else if (tentativeSum != sumCurrent) {
                        valid = false;
                        break;
                    }
                } else {
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }
}
