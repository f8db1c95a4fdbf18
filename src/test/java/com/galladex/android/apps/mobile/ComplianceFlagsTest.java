/*
 * Checks how ComplianceFlags.getComplianceFlag maps a settings object's FlagIconType string to a
 * drawable resource id. One TenantComplianceSettings instance is reused, with the field reassigned
 * before each call. A null type is expected to give 0, each of six known names its own drawable,
 * and an unrecognised string -1, so a caller can tell "no type" apart from "unknown type" by the
 * return value alone.
 */
package com.galladex.android.apps.mobile;

import android.test.AndroidTestCase;

import com.galladex.android.apps.mobile.model.TenantComplianceSettings;
import com.galladex.android.apps.mobile.ui.helper.ComplianceFlags;

/**
 * AndroidTestCase for ComplianceFlags class
 */
public class ComplianceFlagsTest extends AndroidTestCase {
    public void testComplienceFlagResources() {
        TenantComplianceSettings complianceSettings = new TenantComplianceSettings();

        // A null type must return 0, not -1 or a drawable, so the method must handle null before
        // any string comparison.
        complianceSettings.FlagIconType = null;
        assertEquals("Null", 0, ComplianceFlags.getComplianceFlag(complianceSettings));

        complianceSettings.FlagIconType = "Blue";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_flag_blue, ComplianceFlags.getComplianceFlag(complianceSettings));

        // The plain name "Flag" maps to the red flag icon, unlike "Blue" and "Green", which are
        // named after their colours.
        complianceSettings.FlagIconType = "Flag";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_flag_red, ComplianceFlags.getComplianceFlag(complianceSettings));

        complianceSettings.FlagIconType = "Gavel";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_gavel, ComplianceFlags.getComplianceFlag(complianceSettings));

        complianceSettings.FlagIconType = "Green";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_flag_green, ComplianceFlags.getComplianceFlag(complianceSettings));

        complianceSettings.FlagIconType = "Ribbon";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_ribbon, ComplianceFlags.getComplianceFlag(complianceSettings));

        // "None" still yields a drawable, the lock icon, rather than 0. So "None" and null are
        // expected to give different results.
        complianceSettings.FlagIconType = "None";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                R.drawable.icon_compliance_lock, ComplianceFlags.getComplianceFlag(complianceSettings));

        // Any string outside the six names above is expected to return -1. Other casings of the
        // known names are not exercised here.
        complianceSettings.FlagIconType = "BlahBlah";
        assertEquals(String.format("Need correct resource for flag type %s", complianceSettings.FlagIconType),
                -1, ComplianceFlags.getComplianceFlag(complianceSettings));
    }
}
