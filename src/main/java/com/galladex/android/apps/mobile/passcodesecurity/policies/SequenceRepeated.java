package com.galladex.android.apps.mobile.passcodesecurity.policies;

import com.galladex.android.apps.mobile.passcodesecurity.PasscodeSecurityPolicy;

/**
 * Compares each 2-char chunk with the chunk that follows it, e.g. "1212" matches ("12"
 * equals "12").
 */
public class SequenceRepeated implements PasscodeSecurityPolicy {
    private int SEQUENCE_LENGTH = 2;

    @Override
    public boolean validatePasscode(String passcode) {
        boolean valid = false;

        if (passcode.length() > 1) {
            // Only chunk starts below length minus 2 are tried; "12" of length 2 runs no
            // iteration.
            for (int index = 0; index < passcode.length() - SEQUENCE_LENGTH; index += SEQUENCE_LENGTH) {
                String firstSequence = passcode.substring(index, index + SEQUENCE_LENGTH);
                // The second part is the chunk right after the first one.
                String secondSequence = passcode.substring(index + SEQUENCE_LENGTH, Math.min(index + 2 * SEQUENCE_LENGTH, passcode.length()));

                if (firstSequence.equals(secondSequence)) {
                    valid = true;
                    break;
                }
            }
        }

        return valid;
    }
}
