/*
 * Maps DownloadedCustDocuments entities to a thirteen-column table keyed by a caller-supplied text
 * assetId rather than a row id. Beside the main download it tracks a PDF variant with its own URL,
 * cached file path and download state, plus a ZIP URL that has no state of its own. The base DAO
 * calls bindValues on insert and update and the two readEntity methods when loading, all using the
 * column order of createTable and Properties. Because the key is required, assetId must be set
 * before saving, and inserting an existing assetId conflicts with the primary key.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.DownloadedCustDocuments;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOADED_CUST_DOCUMENTS".
*/
public class DownloadedCustDocumentsDao extends AbstractDao<DownloadedCustDocuments, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOADED_CUST_DOCUMENTS";

    /**
     * Properties of entity DownloadedCustDocuments.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks ASSET_ID as the key. Being TEXT, it is not a rowid alias, so SQLite
         * never fills it in.
         */
        public final static Property AssetId = new Property(0, String.class, "assetId", true, "ASSET_ID");
        /**
         * Stored as INTEGER; a null value stays null.
         */
        public final static Property OriginalDocId = new Property(1, Integer.class, "originalDocId", false, "ORIGINAL_DOC_ID");
        public final static Property CreatedDate = new Property(2, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * The misspelling is the real property and column name; the entity accessors use it.
         */
        public final static Property OrignalFileName = new Property(4, String.class, "orignalFileName", false, "ORIGNAL_FILE_NAME");
        public final static Property UrlToDownload = new Property(5, String.class, "urlToDownload", false, "URL_TO_DOWNLOAD");
        /**
         * The PDF URL goes with CachedFileLocationPdf and DownloadStatePdf, kept apart from the
         * main download's fields.
         */
        public final static Property UrlToDownloadPdf = new Property(6, String.class, "urlToDownloadPdf", false, "URL_TO_DOWNLOAD_PDF");
        public final static Property UrlToDownloadZip = new Property(7, String.class, "urlToDownloadZip", false, "URL_TO_DOWNLOAD_ZIP");
        public final static Property DocumentType = new Property(8, String.class, "documentType", false, "DOCUMENT_TYPE");
        public final static Property CachedFileLocation = new Property(9, String.class, "cachedFileLocation", false, "CACHED_FILE_LOCATION");
        public final static Property CachedFileLocationPdf = new Property(10, String.class, "cachedFileLocationPdf", false, "CACHED_FILE_LOCATION_PDF");
        /**
         * The main file and its PDF each carry their own state, so the two can differ.
         */
        public final static Property DownloadState = new Property(11, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property DownloadStatePdf = new Property(12, Integer.class, "downloadStatePdf", false, "DOWNLOAD_STATE_PDF");
    }


    public DownloadedCustDocumentsDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadedCustDocumentsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // 'DOWNLOADED_CUST_DOCUMENTS' (...). With false, creating it a second time throws. No
        // index is made besides the primary key.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on the text key means no stored row lacks an assetId, which the unchecked reads
        // of offset 0 rely on.
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOADED_CUST_DOCUMENTS' (" + //
                "'ASSET_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: assetId
                "'ORIGINAL_DOC_ID' INTEGER," + // 1: originalDocId
                "'CREATED_DATE' INTEGER," + // 2: createdDate
                "'TITLE' TEXT," + // 3: title
                "'ORIGNAL_FILE_NAME' TEXT," + // 4: orignalFileName
                "'URL_TO_DOWNLOAD' TEXT," + // 5: urlToDownload
                "'URL_TO_DOWNLOAD_PDF' TEXT," + // 6: urlToDownloadPdf
                "'URL_TO_DOWNLOAD_ZIP' TEXT," + // 7: urlToDownloadZip
                "'DOCUMENT_TYPE' TEXT," + // 8: documentType
                "'CACHED_FILE_LOCATION' TEXT," + // 9: cachedFileLocation
                "'CACHED_FILE_LOCATION_PDF' TEXT," + // 10: cachedFileLocationPdf
                "'DOWNLOAD_STATE' INTEGER," + // 11: downloadState
                "'DOWNLOAD_STATE_PDF' INTEGER);"); // 12: downloadStatePdf
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOADED_CUST_DOCUMENTS'";
        db.execSQL(sql);
    }

    /**
     * Parameters run one above the ordinal. For example, downloadStatePdf (ordinal 12) goes to
     * parameter 13.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedCustDocuments entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // The key is bound without a null check; a null assetId fails to bind instead
        // of writing a row with a NULL primary key.
        stmt.bindString(1, entity.getAssetId());
 
        Integer originalDocId = entity.getOriginalDocId();
        if (originalDocId != null) {
            stmt.bindLong(2, originalDocId);
        }
 
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as epoch milliseconds, and rebuilt with new Date(long) on reading.
            stmt.bindLong(3, createdDate.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String orignalFileName = entity.getOrignalFileName();
        if (orignalFileName != null) {
            stmt.bindString(5, orignalFileName);
        }
 
        String urlToDownload = entity.getUrlToDownload();
        if (urlToDownload != null) {
            stmt.bindString(6, urlToDownload);
        }
 
        String urlToDownloadPdf = entity.getUrlToDownloadPdf();
        if (urlToDownloadPdf != null) {
            stmt.bindString(7, urlToDownloadPdf);
        }
 
        String urlToDownloadZip = entity.getUrlToDownloadZip();
        if (urlToDownloadZip != null) {
            stmt.bindString(8, urlToDownloadZip);
        }
 
        String documentType = entity.getDocumentType();
        if (documentType != null) {
            stmt.bindString(9, documentType);
        }
 
        String cachedFileLocation = entity.getCachedFileLocation();
        if (cachedFileLocation != null) {
            stmt.bindString(10, cachedFileLocation);
        }
 
        String cachedFileLocationPdf = entity.getCachedFileLocationPdf();
        if (cachedFileLocationPdf != null) {
            stmt.bindString(11, cachedFileLocationPdf);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(12, downloadState);
        }
 
        Integer downloadStatePdf = entity.getDownloadStatePdf();
        if (downloadStatePdf != null) {
            stmt.bindLong(13, downloadStatePdf);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed here, because the key column is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    @Override
    public DownloadedCustDocuments readEntity(Cursor cursor, int offset) {
        // Offset 0 is read without an isNull check because the schema forbids NULL there; every
        // other column maps NULL to null.
        DownloadedCustDocuments entity = new DownloadedCustDocuments( //
            cursor.getString(offset + 0), // assetId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // originalDocId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orignalFileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // urlToDownload
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // urlToDownloadPdf
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // urlToDownloadZip
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // documentType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cachedFileLocation
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cachedFileLocationPdf
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // downloadState
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // downloadStatePdf
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadedCustDocuments entity, int offset) {
        // Replaces the key as well, so the instance takes the identity of the row that was read.
        entity.setAssetId(cursor.getString(offset + 0));
        entity.setOriginalDocId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCreatedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrignalFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrlToDownload(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrlToDownloadPdf(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrlToDownloadZip(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDocumentType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCachedFileLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCachedFileLocationPdf(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloadState(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDownloadStatePdf(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /**
     * For example, inserting asset "A7" that SQLite stores as row 3 returns "A7", so the entity
     * stays keyed by its string.
     */
    @Override
    protected String updateKeyAfterInsert(DownloadedCustDocuments entity, long rowId) {
        // The key is the caller-chosen string, not the SQLite row id, so the row id from the
        // insert is ignored.
        return entity.getAssetId();
    }
    
    @Override
    public String getKey(DownloadedCustDocuments entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getAssetId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
