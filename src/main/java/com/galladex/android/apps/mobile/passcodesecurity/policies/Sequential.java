/*
 * Matches passcodes that climb or fall by exactly one code point at every step, such as "1234",
 * "4321" or "abcd"; "1232" fails because its last step is -1 after steps of +1.
 */
package com.galladex.android.apps.mobile.passcodesecurity.policies;

import com.galladex.android.apps.mobile.passcodesecurity.PasscodeSecurityPolicy;

public class Sequential implements PasscodeSecurityPolicy {
    @Override
    public boolean validatePasscode(String passcode) {
        // Zero or one character keeps valid true, so a single-digit or single-letter passcode is
        // rated Weak.
        boolean valid = true;

        if (passcode.length() > 1) {
            int tentativeSum = 0;
            int sumCurrent = 0;
            for (int index = 0; index < passcode.length() - 1; index++) {
                sumCurrent = (int) passcode.charAt(index + 1) - (int) passcode.charAt(index);
                if (Math.abs(sumCurrent) == 1) {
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
