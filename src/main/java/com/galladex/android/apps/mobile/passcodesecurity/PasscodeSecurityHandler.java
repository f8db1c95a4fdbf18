/*
 * Rates a passcode as Weak, Fair or Strong by choosing a table of pattern policies from its
 * character class and testing the Weak policies before the Fair ones. In each table, Weak and Fair
 * each map to a list of PasscodeSecurityPolicy objects, and validatePasscode returns true when the
 * passcode shows that pattern. The first match decides the rating. A passcode that matches
 * nothing, or that holds any character above 127, stays Strong. The tables are rebuilt on every
 * call, so the handler holds no state beyond its shared instance.
 */
package com.galladex.android.apps.mobile.passcodesecurity;

import com.galladex.android.apps.mobile.passcodesecurity.policies.ArithmeticProgression;
import com.galladex.android.apps.mobile.passcodesecurity.policies.Repeated;
import com.galladex.android.apps.mobile.passcodesecurity.policies.SequenceRepeated;
import com.galladex.android.apps.mobile.passcodesecurity.policies.Sequential;

import java.util.ArrayList;
import java.util.Hashtable;

public class PasscodeSecurityHandler {
    private static PasscodeSecurityHandler mSharedInstance = null;

    private PasscodeSecurityHandler() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PasscodeSecurityHandler getHandler() {
        if (mSharedInstance != null)
            return mSharedInstance;
        mSharedInstance = new PasscodeSecurityHandler();
        return mSharedInstance;
    }

    /**
     * passcode must not be null, since isASCII calls toCharArray on it. Example: "1234" fails
     * SequenceRepeated ("12" against "34") but matches Sequential, so it is Weak. "1357" fails
     * both Weak checks and matches ArithmeticProgression, so it is Fair.
     */
    public PasscodeStrength validatePasscodeStrength(String passcode) {
        if (false == isASCII(passcode)) {
            return PasscodeStrength.PasscodeStrengthStrong;
        }
        PasscodeStrength strength = PasscodeStrength.PasscodeStrengthStrong;
        Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> passcodePolicies = getPasscodePolicies(passcode);

        ArrayList<PasscodeStrength> strengths = new ArrayList<PasscodeStrength>();
        strengths.add(PasscodeStrength.PasscodeStrengthWeak);
        strengths.add(PasscodeStrength.PasscodeStrengthFair);

        // Weak is tried before Fair, so a passcode that matches policies at both levels is rated
        // Weak.
        for (PasscodeStrength strength2 : strengths) {
            // Every table must hold a list for each level in strengths, because a missing key
            // makes get return null and this loop then throws.
            for (PasscodeSecurityPolicy policy : passcodePolicies.get(strength2)) {
                if (policy.validatePasscode(passcode)) {
                    strength = strength2;
                    // This break leaves only the policy loop; the check below is what stops the
                    // level loop.
                    break;
                }
            }

            if (strength != PasscodeStrength.PasscodeStrengthStrong) {
                break;
            }
        }

        return strength;
    }

    private Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> getPasscodePolicies(String passcode) {
        Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> policies = null;

        // matches needs the whole string to fit the pattern, so a passcode that mixes classes
        // falls through to the alphanumeric table; the numeric test runs first.
        if (isNumeric(passcode))
            policies = getNumericPolicies();
        else if (isAlphabetical(passcode))
            policies = getAlphabeticalPolicies();
        else
            policies = getAlphaNumericPolicies();

        return policies;
    }

    /**
     * Digit passcodes get the most checks: two Weak patterns, plus ArithmeticProgression and
     * Repeated at Fair.
     */
    private Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> getNumericPolicies() {
        Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> policies = new Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>>();
        ArrayList<PasscodeSecurityPolicy> weakPolicies = new ArrayList<PasscodeSecurityPolicy>();
        weakPolicies.add(new SequenceRepeated());
        weakPolicies.add(new Sequential());
        policies.put(PasscodeStrength.PasscodeStrengthWeak, weakPolicies);

        ArrayList<PasscodeSecurityPolicy> fairPolicies = new ArrayList<PasscodeSecurityPolicy>();
        fairPolicies.add(new ArithmeticProgression());
        fairPolicies.add(new Repeated());
        policies.put(PasscodeStrength.PasscodeStrengthFair, fairPolicies);

        return policies;
    }

    /**
     * Same as the numeric table, without ArithmeticProgression.
     */
    private Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> getAlphabeticalPolicies() {
        Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> policies = new Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>>();
        ArrayList<PasscodeSecurityPolicy> weakPolicies = new ArrayList<PasscodeSecurityPolicy>();
        weakPolicies.add(new SequenceRepeated());
        weakPolicies.add(new Sequential());
        policies.put(PasscodeStrength.PasscodeStrengthWeak, weakPolicies);

        ArrayList<PasscodeSecurityPolicy> fairPolicies = new ArrayList<PasscodeSecurityPolicy>();
        fairPolicies.add(new Repeated());
        policies.put(PasscodeStrength.PasscodeStrengthFair, fairPolicies);

        return policies;
    }

    /**
     * Only SequenceRepeated can make a mixed passcode Weak, because Sequential is not checked
     * here.
     */
    private Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> getAlphaNumericPolicies() {
        Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>> policies = new Hashtable<PasscodeStrength, ArrayList<PasscodeSecurityPolicy>>();
        ArrayList<PasscodeSecurityPolicy> weakPolicies = new ArrayList<PasscodeSecurityPolicy>();
        weakPolicies.add(new SequenceRepeated());
        policies.put(PasscodeStrength.PasscodeStrengthWeak, weakPolicies);

        ArrayList<PasscodeSecurityPolicy> fairPolicies = new ArrayList<PasscodeSecurityPolicy>();
        fairPolicies.add(new Repeated());
        policies.put(PasscodeStrength.PasscodeStrengthFair, fairPolicies);

        return policies;
    }

    /**
     * Returns false at the first char above 127; an empty string counts as ASCII.
     */
    private boolean isASCII(String passcode) {
        char[] array = passcode.toCharArray();
        for (char ch : array) {
            int intValue = (int) ch;
            if (intValue > 127)
                return false;
        }
        return true;
    }

    private boolean isAlphabetical(String passcode) {
        return passcode.matches("[a-z|A-Z]+");
    }

    private boolean isNumeric(String passcode) {
        return passcode.matches("[0-9]+");
    }
}
