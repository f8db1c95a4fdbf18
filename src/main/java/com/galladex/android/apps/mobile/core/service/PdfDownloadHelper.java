package com.galladex.android.apps.mobile.core.service;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;

/**
 * This class is responsible for decisions related to download of Pdfs
 */
public class PdfDownloadHelper {
    /**
     * Pdfs must be downloaded immediately or not
     * @param assetType Asset type of the document
     * @return True if the doc needs to be downloaded instantly
     */
    public boolean shouldDownloadInstantly(final String assetType){
        // This is true only for the "pdf" asset type (in any letter case) when the tenant has the
        // mobile PDF preview flag set.
        boolean shouldDownload = false;
        SiteSettingsHandler siteSettingsHandler = SiteSettingsHandler.getInstance(SavoApplication.getInstance()
                .getApplicationContext());
        Tenant tenant = siteSettingsHandler.getTenant();

        // assetType must not be null, and the settings handler must already have a tenant.
        if (assetType.equalsIgnoreCase("pdf") && tenant.PdfForMobilePreview) {
            shouldDownload = true;
        }

        return shouldDownload;
    }
}
