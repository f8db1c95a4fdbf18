/*
 * Copies user and tenant data between the network User model and the stored UserInfo record, in
 * both directions. getUserInfoDAOModel writes into a UserInfo the caller supplies and returns that
 * same object, so a stored record can be refreshed in place. getUser builds a fresh User from a
 * stored record, turns null posting flags into zero and turns the saved check time into a day
 * count.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.database.daomodel.UserInfo;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.Date;

public class UserMapper {
    /**
     * Requires user.Tenant and its ComplianceSettings to be non-null, since every tenant field is
     * read through them without a check.
     */
    public static UserInfo getUserInfoDAOModel(UserInfo userInfo, User user) {
        userInfo.setEmail(user.Email);
        userInfo.setDisplayName(user.DisplayName);
        userInfo.setFirstName(user.FirstName);
        userInfo.setLastName(user.LastName);

        userInfo.setTenantId(user.Tenant.Id);
        
        userInfo.setUrlToView(user.Tenant.LandingPageUrl);
        userInfo.setTenantName(user.Tenant.Name);
        userInfo.setMobileSessionPin(user.Tenant.MobileSessionPin);
        userInfo.setComplianceFlagLabel(user.Tenant.ComplianceSettings.FlagLabel);
        userInfo.setComplianceFlagDescription(user.Tenant.ComplianceSettings.FlagDescription);
        userInfo.setComplianceFlagIconType(user.Tenant.ComplianceSettings.FlagIconType);
        userInfo.setComplianceAllowDocumentEmailAsAttachment(user.Tenant.ComplianceSettings.AllowEmailingOfDocuments);
        userInfo.setMobileOutBoundSetting(user.Tenant.MobileEmailAttachmentType);
        userInfo.setMobilePreventFlaggedAssetDownload(user.Tenant.MobilePreventFlaggedAssetDownload);
        userInfo.setFlaggedAllowEmailingOfDocuments(user.Tenant.ComplianceSettings.FlaggedAllowEmailingOfDocuments);
        userInfo.setMobileOpenAssetsInExternalApplication(user.Tenant.MobileOpenAssetsInExternalApplication);
        
        // The check time is set only on the first mapping, so refreshing an existing record keeps
        // its original time, which getUser later turns into an age in days.
        if(userInfo.getCheckTime()==null) {
        	userInfo.setCheckTime(new Date());
        }
        
        // The cast widens the int Id to the long the record stores; getUser narrows it back with
        // intValue.
        userInfo.setUserId((long) user.Id);
        userInfo.setLocale(user.getUserPreference().getLocale());
        
        userInfo.setPdfForMobilePreview(user.Tenant.PdfForMobilePreview);
        
        return userInfo;
    }
    
    public static User getUser(UserInfo userInfo) {
        
        // Tenant, its ComplianceSettings and the user preference are written below without being
        // created here, so the User constructor must supply them.
        User user = new User();
        user.FirstName = userInfo.getFirstName();
        user.LastName = userInfo.getLastName();
        user.Email = userInfo.getEmail();
        user.DisplayName = userInfo.getDisplayName();
        user.Tenant.Id = userInfo.getTenantId();
        user.Tenant.Name = userInfo.getTenantName();
        user.Tenant.MobileSessionPin = userInfo.getMobileSessionPin();
        
        user.Tenant.LandingPageUrl = userInfo.getUrlToView();
        user.Tenant.ComplianceSettings.FlagLabel = userInfo.getComplianceFlagLabel();
        user.Tenant.ComplianceSettings.FlagDescription = userInfo.getComplianceFlagDescription();
        user.Tenant.ComplianceSettings.FlagIconType = userInfo.getComplianceFlagIconType();
        user.Tenant.ComplianceSettings.AllowEmailingOfDocuments = userInfo.getComplianceAllowDocumentEmailAsAttachment();
        user.Tenant.MobileEmailAttachmentType = userInfo.getMobileOutBoundSetting();
        user.Tenant.MobileOpenAssetsInExternalApplication = userInfo.getMobileOpenAssetsInExternalApplication();
        user.Tenant.ComplianceSettings.FlaggedAllowEmailingOfDocuments = userInfo.getFlaggedAllowEmailingOfDocuments();
        
        // A flag the record never stored comes back null and becomes 0 here instead of failing on
        // unboxing.
        user.AllowedPosts = userInfo.getIsAllowedPost() == null ? 0 : userInfo.getIsAllowedPost();
        user.AllowedQuestions = userInfo.getIsAllowedAskQuestion() == null ? 0 : userInfo.getIsAllowedAskQuestion();
        
        // Holds an age rather than a date: the span from the saved check time to now, as counted
        // by DateUtils.daysBetween.
        user.CheckDateTime = DateUtils.daysBetween(userInfo.getCheckTime(), new Date());
        user.Id = userInfo.getUserId().intValue();
        
        user.Tenant.MobilePreventFlaggedAssetDownload = userInfo.getMobilePreventFlaggedAssetDownload();
        user.getUserPreference().setLocale(userInfo.getLocale());
        
        user.Tenant.PdfForMobilePreview = userInfo.getPdfForMobilePreview();
        
        return user;
    }
}
