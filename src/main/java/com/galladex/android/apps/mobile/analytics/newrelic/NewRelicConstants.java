/*
 * Holds the string keys and values that analytics code puts into New Relic event attribute maps,
 * such as the user and tenant ids that NewRelicManager.getDefaultAttributes adds, plus outcome
 * flags and download status texts. DOCUMENT_MIME_TYPE_KEY and MIME_TYPE hold the same text, so
 * either one writes to the same attribute.
 */
package com.galladex.android.apps.mobile.analytics.newrelic;

public class NewRelicConstants {
    public final static String IS_SUCCESS = "success";
    public final static String FAILURE_REASON = "failureReason";

    public final static String ASSET_ID_KEY = "assetId";
    public final static String USER_ID_KEY = "userId";
    public final static String TENANT_ID_KEY = "tenantId";
    public final static String DOCUMENT_MIME_TYPE_KEY = "mimeType";
    public final static String PAGES_VIEWED_KEY = "pagesViewed";
    public final static String DOWNLOAD_STATUS_KEY = "downloadStatus";
    public final static String LIBRARY_ID_KEY = "libraryId";
    public final static String TOPIC_ID_KEY = "topicId";
    public final static String PROCESSING_DURATION_IN_SECONDS = "durationInSeconds";
    public final static String PLAYED_DURATION_KEY = "playedDurationSeconds";
    public final static String DOWNLOAD_TYPE_KEY = "downloadType";

    public final static String MIME_TYPE = "mimeType";

    public final static String DOWNLOAD_SUCCESS = "Download Successful";
    public final static String DOWNLOAD_FAILED = "Download Failed";

}
