/*
 * Maps UserInfo objects onto a 23-column SQLite table keyed by a Long id that SQLite generates
 * when it is unset. Every field is nullable: bindValues leaves a null field as SQL NULL, and the
 * readers turn NULL back into null. Dates are converted to and from epoch milliseconds, and
 * Boolean fields to and from 1 and 0. Some yes-or-no settings are typed Integer rather than
 * Boolean, so they keep the number that was stored. The greenDAO base class calls these methods
 * for every insert, update, load and refresh, and it relies on createTable, Properties, the bind
 * slots and the cursor offsets naming the same column at each position.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only key column, and as INTEGER PRIMARY KEY it is SQLite's row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property TenantName = new Property(5, String.class, "tenantName", false, "TENANT_NAME");
        public final static Property UrlToView = new Property(6, String.class, "urlToView", false, "URL_TO_VIEW");
        public final static Property ComplianceFlagLabel = new Property(7, String.class, "complianceFlagLabel", false, "COMPLIANCE_FLAG_LABEL");
        public final static Property ComplianceFlagDescription = new Property(8, String.class, "complianceFlagDescription", false, "COMPLIANCE_FLAG_DESCRIPTION");
        public final static Property ComplianceFlagIconType = new Property(9, String.class, "complianceFlagIconType", false, "COMPLIANCE_FLAG_ICON_TYPE");
        /**
         * userId is separate from the row key id, and the table places no uniqueness constraint on
         * it.
         */
        public final static Property UserId = new Property(10, Long.class, "userId", false, "USER_ID");
        /**
         * tenantId is declared Integer and read with getInt, while userId is Long and read with
         * getLong.
         */
        public final static Property TenantId = new Property(11, Integer.class, "tenantId", false, "TENANT_ID");
        /**
         * The Boolean properties from here through ordinal 16 are stored in INTEGER columns as 1
         * or 0.
         */
        public final static Property MobileSessionPin = new Property(12, Boolean.class, "mobileSessionPin", false, "MOBILE_SESSION_PIN");
        public final static Property ComplianceAllowDocumentEmailAsAttachment = new Property(13, Boolean.class, "complianceAllowDocumentEmailAsAttachment", false, "COMPLIANCE_ALLOW_DOCUMENT_EMAIL_AS_ATTACHMENT");
        public final static Property MobilePreventFlaggedAssetDownload = new Property(14, Boolean.class, "mobilePreventFlaggedAssetDownload", false, "MOBILE_PREVENT_FLAGGED_ASSET_DOWNLOAD");
        public final static Property FlaggedAllowEmailingOfDocuments = new Property(15, Boolean.class, "flaggedAllowEmailingOfDocuments", false, "FLAGGED_ALLOW_EMAILING_OF_DOCUMENTS");
        public final static Property MobileOpenAssetsInExternalApplication = new Property(16, Boolean.class, "mobileOpenAssetsInExternalApplication", false, "MOBILE_OPEN_ASSETS_IN_EXTERNAL_APPLICATION");
        /**
         * Tenant email attachment type: 0 default mail client, 1 enterprise apps only,
         * 2 no email at all.
         */
        public final static Property MobileOutBoundSetting = new Property(17, Integer.class, "mobileOutBoundSetting", false, "MOBILE_OUT_BOUND_SETTING");
        /**
         * isAllowedPost and isAllowedAskQuestion are Integer, not Boolean, so they keep whatever
         * number is stored rather than being reduced to true or false.
         */
        public final static Property IsAllowedPost = new Property(18, Integer.class, "isAllowedPost", false, "IS_ALLOWED_POST");
        public final static Property IsAllowedAskQuestion = new Property(19, Integer.class, "isAllowedAskQuestion", false, "IS_ALLOWED_ASK_QUESTION");
        /**
         * Set on the first save; the mapper counts days since it.
         */
        public final static Property CheckTime = new Property(20, java.util.Date.class, "checkTime", false, "CHECK_TIME");
        /**
         * Added by migration 5 (default en-US on upgraded rows).
         */
        public final static Property Locale = new Property(21, String.class, "locale", false, "LOCALE");
        /**
         * Added by migration 7 (default 1 on upgraded rows).
         */
        public final static Property PdfForMobilePreview = new Property(22, Boolean.class, "pdfForMobilePreview", false, "PDF_FOR_MOBILE_PREVIEW");
    }


    /**
     * Both constructors only pass through to the base class, and this DAO keeps no session of its
     * own.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // LOCALE and PDF_FOR_MOBILE_PREVIEW come last because older databases get them through
        // ALTER TABLE in migrations 5 and 7, which can only append columns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column after ID is nullable and this statement gives none of them a default, so a
        // fresh table holds NULL for any field that was never set.
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'EMAIL' TEXT," + // 1: email
                "'DISPLAY_NAME' TEXT," + // 2: displayName
                "'FIRST_NAME' TEXT," + // 3: firstName
                "'LAST_NAME' TEXT," + // 4: lastName
                "'TENANT_NAME' TEXT," + // 5: tenantName
                "'URL_TO_VIEW' TEXT," + // 6: urlToView
                "'COMPLIANCE_FLAG_LABEL' TEXT," + // 7: complianceFlagLabel
                "'COMPLIANCE_FLAG_DESCRIPTION' TEXT," + // 8: complianceFlagDescription
                "'COMPLIANCE_FLAG_ICON_TYPE' TEXT," + // 9: complianceFlagIconType
                "'USER_ID' INTEGER," + // 10: userId
                "'TENANT_ID' INTEGER," + // 11: tenantId
                "'MOBILE_SESSION_PIN' INTEGER," + // 12: mobileSessionPin
                "'COMPLIANCE_ALLOW_DOCUMENT_EMAIL_AS_ATTACHMENT' INTEGER," + // 13: complianceAllowDocumentEmailAsAttachment
                "'MOBILE_PREVENT_FLAGGED_ASSET_DOWNLOAD' INTEGER," + // 14: mobilePreventFlaggedAssetDownload
                "'FLAGGED_ALLOW_EMAILING_OF_DOCUMENTS' INTEGER," + // 15: flaggedAllowEmailingOfDocuments
                "'MOBILE_OPEN_ASSETS_IN_EXTERNAL_APPLICATION' INTEGER," + // 16: mobileOpenAssetsInExternalApplication
                "'MOBILE_OUT_BOUND_SETTING' INTEGER," + // 17: mobileOutBoundSetting
                "'IS_ALLOWED_POST' INTEGER," + // 18: isAllowedPost
                "'IS_ALLOWED_ASK_QUESTION' INTEGER," + // 19: isAllowedAskQuestion
                "'CHECK_TIME' INTEGER," + // 20: checkTime
                "'LOCALE' TEXT," + // 21: locale
                "'PDF_FOR_MOBILE_PREVIEW' INTEGER);"); // 22: pdfForMobilePreview
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        // Dropping removes every stored user row; with ifExists false the call fails on a database
        // that lacks the table.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 matches ordinal 0, and every later field binds to its ordinal plus one, so
            // ordinal 22 ends up in slot 23.
            stmt.bindLong(1, id);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            // The string fields from email to complianceFlagIconType each bind only when set,
            // filling slots 2 through 10.
            stmt.bindString(2, email);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        String tenantName = entity.getTenantName();
        if (tenantName != null) {
            stmt.bindString(6, tenantName);
        }
 
        String urlToView = entity.getUrlToView();
        if (urlToView != null) {
            stmt.bindString(7, urlToView);
        }
 
        String complianceFlagLabel = entity.getComplianceFlagLabel();
        if (complianceFlagLabel != null) {
            stmt.bindString(8, complianceFlagLabel);
        }
 
        String complianceFlagDescription = entity.getComplianceFlagDescription();
        if (complianceFlagDescription != null) {
            stmt.bindString(9, complianceFlagDescription);
        }
 
        String complianceFlagIconType = entity.getComplianceFlagIconType();
        if (complianceFlagIconType != null) {
            stmt.bindString(10, complianceFlagIconType);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            // userId binds to slot 11 and tenantId to slot 12, where the Integer widens to long
            // for the bind.
            stmt.bindLong(11, userId);
        }
 
        Integer tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(12, tenantId);
        }
 
        Boolean mobileSessionPin = entity.getMobileSessionPin();
        if (mobileSessionPin != null) {
            // true becomes 1 and false becomes 0, while null leaves slot 13 NULL, so each of these
            // settings has three stored states.
            stmt.bindLong(13, mobileSessionPin ? 1L: 0L);
        }
 
        Boolean complianceAllowDocumentEmailAsAttachment = entity.getComplianceAllowDocumentEmailAsAttachment();
        if (complianceAllowDocumentEmailAsAttachment != null) {
            stmt.bindLong(14, complianceAllowDocumentEmailAsAttachment ? 1L: 0L);
        }
 
        Boolean mobilePreventFlaggedAssetDownload = entity.getMobilePreventFlaggedAssetDownload();
        if (mobilePreventFlaggedAssetDownload != null) {
            stmt.bindLong(15, mobilePreventFlaggedAssetDownload ? 1L: 0L);
        }
 
        Boolean flaggedAllowEmailingOfDocuments = entity.getFlaggedAllowEmailingOfDocuments();
        if (flaggedAllowEmailingOfDocuments != null) {
            stmt.bindLong(16, flaggedAllowEmailingOfDocuments ? 1L: 0L);
        }
 
        Boolean mobileOpenAssetsInExternalApplication = entity.getMobileOpenAssetsInExternalApplication();
        if (mobileOpenAssetsInExternalApplication != null) {
            stmt.bindLong(17, mobileOpenAssetsInExternalApplication ? 1L: 0L);
        }
 
        Integer mobileOutBoundSetting = entity.getMobileOutBoundSetting();
        if (mobileOutBoundSetting != null) {
            // The Integer is stored as given, with no range check here, and readEntity reads it
            // back with getInt.
            stmt.bindLong(18, mobileOutBoundSetting);
        }
 
        Integer isAllowedPost = entity.getIsAllowedPost();
        if (isAllowedPost != null) {
            stmt.bindLong(19, isAllowedPost);
        }
 
        Integer isAllowedAskQuestion = entity.getIsAllowedAskQuestion();
        if (isAllowedAskQuestion != null) {
            stmt.bindLong(20, isAllowedAskQuestion);
        }
 
        java.util.Date checkTime = entity.getCheckTime();
        if (checkTime != null) {
            // Stored as milliseconds since the epoch from Date.getTime(); for example, a Date one
            // day past the epoch is stored as 86,400,000 and comes back as the same Date.
            stmt.bindLong(21, checkTime.getTime());
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            // locale binds to slot 22 and pdfForMobilePreview to slot 23, the last two columns in
            // createTable.
            stmt.bindString(22, locale);
        }
 
        Boolean pdfForMobilePreview = entity.getPdfForMobilePreview();
        if (pdfForMobilePreview != null) {
            stmt.bindLong(23, pdfForMobilePreview ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id comes back as null, not as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // The 23 arguments follow the column order, so a new column must be added to the entity
        // constructor at the same position it takes in createTable.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tenantName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // urlToView
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // complianceFlagLabel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // complianceFlagDescription
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // complianceFlagIconType
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // userId
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // tenantId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // mobileSessionPin
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // complianceAllowDocumentEmailAsAttachment
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // mobilePreventFlaggedAssetDownload
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // flaggedAllowEmailingOfDocuments
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // mobileOpenAssetsInExternalApplication
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // mobileOutBoundSetting
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // isAllowedPost
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // isAllowedAskQuestion
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // checkTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // locale
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0 // pdfForMobilePreview
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing UserInfo in place, id included, reading the same
     * column positions as the overload above.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTenantName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrlToView(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComplianceFlagLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setComplianceFlagDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setComplianceFlagIconType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTenantId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // Any nonzero stored value reads as true, so 1 gives true, 0 gives false and NULL gives
        // null.
        entity.setMobileSessionPin(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setComplianceAllowDocumentEmailAsAttachment(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setMobilePreventFlaggedAssetDownload(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setFlaggedAllowEmailingOfDocuments(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setMobileOpenAssetsInExternalApplication(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        // The Integer settings come back as the stored number, not reduced to a Boolean.
        entity.setMobileOutBoundSetting(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIsAllowedPost(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setIsAllowedAskQuestion(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // Rebuilds the Date from the stored milliseconds, the inverse of the getTime() call in
        // bindValues.
        entity.setCheckTime(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setLocale(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPdfForMobilePreview(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
     }
    
    /**
     * Because ID is SQLite's row id, rowId equals the id that was bound when one was set, and is
     * the generated value otherwise.
     */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        // The returned value becomes the key the base class uses for this entity from now on.
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True, matching the setters that the in-place readEntity overload uses.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
