package com.galladex.android.apps.mobile.util;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.IComplianceConfig;
import com.galladex.android.apps.mobile.model.IComplianceSettingHandler;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.model.TenantComplianceSettings;
import com.galladex.android.apps.mobile.model.TenantOutBoundEmailOption;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;

/**
 * Answers the compliance questions for one asset by combining what the asset's own config allows
 * (IComplianceConfig, i.e. its ComplianceSettings, retirement and URLs) with the tenant's mobile
 * settings. The asset has to allow an action first; the tenant can only take it away again.
 *
 * The tenant is read from SiteSettingsHandler on every call, so a settings refresh applies to
 * handlers that already exist. Without a known tenant, the tenant-governed actions (attachment and
 * open-in) are refused, while download and link follow the asset alone.
 */
public class AssetComplianceSettingHandler implements IComplianceSettingHandler {

    private IComplianceConfig mComplianceConfig;

    public AssetComplianceSettingHandler(IComplianceConfig complianceConfig) {
        mComplianceConfig = complianceConfig;
    }

    /**
     * Replaces the config the answers are based on, for example once the full item has been
     * fetched in place of an id-only one.
     */
    public void updateComplianceConfig(IComplianceConfig complianceConfig) {
        mComplianceConfig = complianceConfig;
    }

    /**
     * The asset must be downloadable, and a flagged asset is refused when the tenant prevents
     * flagged assets from being downloaded to the device.
     */
    @Override
    public boolean canDownloadAsset() {
        if (mComplianceConfig == null || !mComplianceConfig.canDownload()) {
            return false;
        }
        return !isFlaggedAssetDownloadPrevented(getTenant());
    }

    /**
     * A link carries no file content, so only the asset's own setting counts here. The tenant's
     * ban on outbound email is checked by SavoEmailHandler when the link is sent, which tells the
     * user why instead of hiding the action.
     */
    @Override
    public boolean canEmailLinkOfAsset() {
        return mComplianceConfig != null && mComplianceConfig.canEmailAsLink();
    }

    /**
     * The asset must allow attachments, the tenant must allow outbound email at all, and the
     * tenant's compliance settings must allow emailing documents: FlaggedAllowEmailingOfDocuments
     * for a flagged asset, AllowEmailingOfDocuments for any other.
     */
    @Override
    public boolean canEmailAssetAsAttachment() {
        if (mComplianceConfig == null || !mComplianceConfig.canEmailAsAttachment()) {
            return false;
        }

        Tenant tenant = getTenant();
        if (tenant == null) {
            return false;
        }

        if (tenant.getOutBoundEmailSetting() == TenantOutBoundEmailOption.DoNotAllowEmails) {
            return false;
        }

        TenantComplianceSettings tenantComplianceSettings = tenant.ComplianceSettings;
        if (mComplianceConfig.isFlagged()) {
            // A flagged asset needs the tenant's explicit permission, so missing settings refuse it.
            return tenantComplianceSettings != null && tenantComplianceSettings.FlaggedAllowEmailingOfDocuments;
        }

        // Missing tenant compliance settings leave the decision to the asset.
        return tenantComplianceSettings == null || tenantComplianceSettings.AllowEmailingOfDocuments;
    }

    /**
     * The asset must allow open-in and the tenant must allow opening assets in external
     * applications. Handing a flagged asset to another app is refused when the tenant keeps
     * flagged assets off the device.
     */
    @Override
    public boolean canOpenAssetInDevice() {
        if (mComplianceConfig == null || !mComplianceConfig.canOpenIn()) {
            return false;
        }

        Tenant tenant = getTenant();
        if (tenant == null || !tenant.MobileOpenAssetsInExternalApplication) {
            return false;
        }

        return !isFlaggedAssetDownloadPrevented(tenant);
    }

    private boolean isFlaggedAssetDownloadPrevented(Tenant tenant) {
        return mComplianceConfig.isFlagged() && tenant != null && tenant.MobilePreventFlaggedAssetDownload;
    }

    private Tenant getTenant() {
        return SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant();
    }
}
