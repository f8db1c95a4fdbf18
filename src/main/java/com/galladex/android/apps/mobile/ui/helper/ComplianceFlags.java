/*
 * Turns a tenant's FlagIconType text into a compliance icon drawable id. It compares the text,
 * ignoring case, with localized flag strings from the app resources in the order blue, red, gavel,
 * green, ribbon, none, and the first match picks the icon.
 */
package com.galladex.android.apps.mobile.ui.helper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.TenantComplianceSettings;

public class ComplianceFlags {
	public static int getComplianceFlag(TenantComplianceSettings tenantComplianceSettings) {
		
		// A null type returns 0 and an unmatched one returns -1, so callers can tell them apart; a
		// null settings object throws here.
		if(tenantComplianceSettings.FlagIconType==null)
		{
			return 0;
		}
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_blue_text)))
		{
			return R.drawable.icon_compliance_flag_blue;
			
		}
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_red_text)))
		{
			return R.drawable.icon_compliance_flag_red;
		}
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_gavel_text)))
		{
			return R.drawable.icon_compliance_gavel;
			
		}
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_green_text)))
		{
			return R.drawable.icon_compliance_flag_green;
			
		}
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_ribbon_text)))
		{
			return R.drawable.icon_compliance_ribbon;
			
		}
		// The flag_none string still maps to the lock icon, not to 0.
		if(tenantComplianceSettings.FlagIconType.equalsIgnoreCase(SavoApplication.getInstance().getResources().getString(R.string.flag_none)))
		{
			return R.drawable.icon_compliance_lock;
			
		}
				
		return -1;
		
	}
}
