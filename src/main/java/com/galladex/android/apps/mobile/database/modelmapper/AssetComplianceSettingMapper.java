/*
 * Copies the four compliance permissions between the stored AssetComplianceSetting row and the
 * app-level ComplianceSettings model. getComplianceSetting builds a new ComplianceSettings from a
 * row. getAssetComplianceSetting fills a row the caller supplies from a DownloadableAsset, so an
 * existing record can be updated in place.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.AssetComplianceSetting;
import com.galladex.android.apps.mobile.model.ComplianceSettings;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DownloadableAsset;
import com.galladex.android.apps.mobile.model.ThingType;

public class AssetComplianceSettingMapper {

    public static ComplianceSettings getComplianceSetting(AssetComplianceSetting setting) {
        ComplianceSettings acs = new ComplianceSettings();
        acs.AllowEmailingOfDocuments = setting.getCanEmailAsAttachemt();
        acs.AllowLinkingAndSharing = setting.getCanEmailAsLink();
        acs.AllowOpeningAssetsInMobileApps = setting.getCanOpenIn();
        acs.Flagged = setting.getIsFlagged();

        return acs;
    }

    /**
     * Overwrites each column it touches from the asset and returns the same instance that was
     * passed in, not a copy.
     */
    public static AssetComplianceSetting getAssetComplianceSetting(AssetComplianceSetting assetComplianceSetting,
                                                                   DownloadableAsset downloadableAsst) {
        assetComplianceSetting.setAssetId(downloadableAsst.getId());
        assetComplianceSetting.setCanEmailAsAttachemt(downloadableAsst.canEmailAsAttachment());
        assetComplianceSetting.setCanEmailAsLink(downloadableAsst.canEmailAsLink());
        assetComplianceSetting.setCanOpenIn(downloadableAsst.canOpenIn());
        assetComplianceSetting.setIsFlagged(downloadableAsst.isFlagged());
        // Only Document has a kit id, so the cast is guarded by the thing type. Any other type
        // stores null, which replaces a kit id the row already held.
        assetComplianceSetting.setAssetKitId(downloadableAsst.getThingType() == ThingType.DOCUMENT ? ((Document) downloadableAsst).assetKitId : null);
        return assetComplianceSetting;
    }
}
