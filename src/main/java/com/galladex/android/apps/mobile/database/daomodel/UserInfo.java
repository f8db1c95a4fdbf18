/*
 * Holds one stored row of user and tenant settings as plain fields. The full constructor fills
 * every column in one call, and the no-argument constructor leaves them all null. Each getter and
 * setter reads or writes a single field with no checks, defaults or conversion, so whatever the
 * storage layer or a caller puts in comes back out unchanged. Boxed types carry the unset state
 * through every getter, so callers decide what a missing value means.
 */
package com.galladex.android.apps.mobile.database.daomodel;

/**
 * The signed-in user and tenant settings. Only the first row is read; booleans and counts
 * are boxed, so a null means the value was never stored.
 */
public class UserInfo {

    /**
     * Boxed, so it can be null; the getter and setter pass it through without assigning or
     * checking a value.
     */
    private Long id;
    private String email;
    private String displayName;
    private String firstName;
    private String lastName;
    private String tenantName;
    /** Tenant landing page url. */
    private String urlToView;
    private String complianceFlagLabel;
    private String complianceFlagDescription;
    private String complianceFlagIconType;
    /** Server user id, kept apart from the row key id. */
    private Long userId;
    /**
     * An Integer while userId is a Long, so a tenant id must fit in 32 bits to be held here.
     */
    private Integer tenantId;
    /**
     * This and the other Boolean settings have three states: true, false, and null for never
     * stored.
     */
    private Boolean mobileSessionPin;
    private Boolean complianceAllowDocumentEmailAsAttachment;
    private Boolean mobilePreventFlaggedAssetDownload;
    private Boolean flaggedAllowEmailingOfDocuments;
    private Boolean mobileOpenAssetsInExternalApplication;
    /**
     * Email attachment type: 0 default mail client, 1 enterprise apps only, 2 no email.
     */
    private Integer mobileOutBoundSetting;
    /** The server's AllowedPosts value, not a Boolean despite the name; null maps to 0. */
    private Integer isAllowedPost;
    /** The server's AllowedQuestions value, likewise an Integer; null maps to 0. */
    private Integer isAllowedAskQuestion;
    /** Time of the first save; UserMapper turns the whole days since it into CheckDateTime. */
    private java.util.Date checkTime;
    /**
     * Kept as the raw String; nothing in this class parses or checks it.
     */
    private String locale;
    private Boolean pdfForMobilePreview;

    /**
     * Leaves every field null, id included, for code that fills the row through the setters.
     */
    public UserInfo() {
    }

    /**
     * Parameters follow column order; with this many Strings and Booleans in a row, a swapped
     * argument still compiles, so the DAO is the only caller that should use it.
     */
    public UserInfo(Long id, String email, String displayName, String firstName, String lastName, String tenantName, String urlToView, String complianceFlagLabel, String complianceFlagDescription, String complianceFlagIconType, Long userId, Integer tenantId, Boolean mobileSessionPin, Boolean complianceAllowDocumentEmailAsAttachment, Boolean mobilePreventFlaggedAssetDownload, Boolean flaggedAllowEmailingOfDocuments, Boolean mobileOpenAssetsInExternalApplication, Integer mobileOutBoundSetting, Integer isAllowedPost, Integer isAllowedAskQuestion, java.util.Date checkTime, String locale, Boolean pdfForMobilePreview) {
        // Each argument is stored as passed, null included. Nothing is checked, and the Date given
        // as checkTime is the same object the caller holds.
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.tenantName = tenantName;
        this.urlToView = urlToView;
        this.complianceFlagLabel = complianceFlagLabel;
        this.complianceFlagDescription = complianceFlagDescription;
        this.complianceFlagIconType = complianceFlagIconType;
        this.userId = userId;
        this.tenantId = tenantId;
        this.mobileSessionPin = mobileSessionPin;
        this.complianceAllowDocumentEmailAsAttachment = complianceAllowDocumentEmailAsAttachment;
        this.mobilePreventFlaggedAssetDownload = mobilePreventFlaggedAssetDownload;
        this.flaggedAllowEmailingOfDocuments = flaggedAllowEmailingOfDocuments;
        this.mobileOpenAssetsInExternalApplication = mobileOpenAssetsInExternalApplication;
        this.mobileOutBoundSetting = mobileOutBoundSetting;
        this.isAllowedPost = isAllowedPost;
        this.isAllowedAskQuestion = isAllowedAskQuestion;
        this.checkTime = checkTime;
        this.locale = locale;
        this.pdfForMobilePreview = pdfForMobilePreview;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getUrlToView() {
        return urlToView;
    }

    public void setUrlToView(String urlToView) {
        this.urlToView = urlToView;
    }

    public String getComplianceFlagLabel() {
        return complianceFlagLabel;
    }

    public void setComplianceFlagLabel(String complianceFlagLabel) {
        this.complianceFlagLabel = complianceFlagLabel;
    }

    public String getComplianceFlagDescription() {
        return complianceFlagDescription;
    }

    public void setComplianceFlagDescription(String complianceFlagDescription) {
        this.complianceFlagDescription = complianceFlagDescription;
    }

    public String getComplianceFlagIconType() {
        return complianceFlagIconType;
    }

    public void setComplianceFlagIconType(String complianceFlagIconType) {
        this.complianceFlagIconType = complianceFlagIconType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Returns null when no tenant id was stored, so unboxing it to int needs a check first.
     */
    public Integer getTenantId() {
        return tenantId;
    }

    public void setTenantId(Integer tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Returns null when the value was never stored; unboxing that null into a boolean throws
     * NullPointerException, so check it first.
     */
    public Boolean getMobileSessionPin() {
        return mobileSessionPin;
    }

    public void setMobileSessionPin(Boolean mobileSessionPin) {
        this.mobileSessionPin = mobileSessionPin;
    }

    public Boolean getComplianceAllowDocumentEmailAsAttachment() {
        return complianceAllowDocumentEmailAsAttachment;
    }

    public void setComplianceAllowDocumentEmailAsAttachment(Boolean complianceAllowDocumentEmailAsAttachment) {
        this.complianceAllowDocumentEmailAsAttachment = complianceAllowDocumentEmailAsAttachment;
    }

    public Boolean getMobilePreventFlaggedAssetDownload() {
        return mobilePreventFlaggedAssetDownload;
    }

    public void setMobilePreventFlaggedAssetDownload(Boolean mobilePreventFlaggedAssetDownload) {
        this.mobilePreventFlaggedAssetDownload = mobilePreventFlaggedAssetDownload;
    }

    public Boolean getFlaggedAllowEmailingOfDocuments() {
        return flaggedAllowEmailingOfDocuments;
    }

    public void setFlaggedAllowEmailingOfDocuments(Boolean flaggedAllowEmailingOfDocuments) {
        this.flaggedAllowEmailingOfDocuments = flaggedAllowEmailingOfDocuments;
    }

    public Boolean getMobileOpenAssetsInExternalApplication() {
        return mobileOpenAssetsInExternalApplication;
    }

    public void setMobileOpenAssetsInExternalApplication(Boolean mobileOpenAssetsInExternalApplication) {
        this.mobileOpenAssetsInExternalApplication = mobileOpenAssetsInExternalApplication;
    }

    /**
     * Returns the stored code as is; a value outside 0 to 2, or null, is not replaced here.
     */
    public Integer getMobileOutBoundSetting() {
        return mobileOutBoundSetting;
    }

    /**
     * Takes any Integer, since no range check is done; a caller storing 3 gets 3 back from the
     * getter.
     */
    public void setMobileOutBoundSetting(Integer mobileOutBoundSetting) {
        this.mobileOutBoundSetting = mobileOutBoundSetting;
    }

    /**
     * Returns null when no value was stored; the getter itself does not turn null into 0.
     */
    public Integer getIsAllowedPost() {
        return isAllowedPost;
    }

    public void setIsAllowedPost(Integer isAllowedPost) {
        this.isAllowedPost = isAllowedPost;
    }

    /**
     * Same as getIsAllowedPost: null comes back when nothing was stored.
     */
    public Integer getIsAllowedAskQuestion() {
        return isAllowedAskQuestion;
    }

    public void setIsAllowedAskQuestion(Integer isAllowedAskQuestion) {
        this.isAllowedAskQuestion = isAllowedAskQuestion;
    }

    /**
     * Returns the held Date object itself, so changing it through the returned reference changes
     * this row's value too.
     */
    public java.util.Date getCheckTime() {
        return checkTime;
    }

    /**
     * Keeps the reference it is given; later changes to that Date by the caller show up in
     * getCheckTime.
     */
    public void setCheckTime(java.util.Date checkTime) {
        this.checkTime = checkTime;
    }

    /**
     * Returns whatever String was stored, null included; no default locale is supplied here.
     */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Like the other Boolean getters, null here means never stored, not false.
     */
    public Boolean getPdfForMobilePreview() {
        return pdfForMobilePreview;
    }

    public void setPdfForMobilePreview(Boolean pdfForMobilePreview) {
        this.pdfForMobilePreview = pdfForMobilePreview;
    }

}
