/*
 * Lists the analytics events the app records, each bound to the display name that New Relic
 * receives as the event type. NewRelicManager.trackEvent passes toString() to the agent, so
 * changing a display string changes the reported event type even though the constant keeps its
 * name.
 */
package com.galladex.android.apps.mobile.analytics.newrelic;

public enum NewRelicEvent {
    CUSTOM_PAGE_VIEWED("Custom Page Viewed"),
    EMAIL_LINK_SENT("Email Link Sent"),
    QUESTION_VIEWED("Question Viewed"),
    USER_PROFILE_VIEWED("User Profile Viewed"),
    DOWNLOAD_DOCUMENT("Document Download"),
    EMAIL_ATTACHMENT_SENT("Email Attachment Sent"),
    POST_VIEWED("Post Viewed"),
    DOCUMENT_VIEWED("Document Viewed"),
    AUTHENTICATION_SUCCESS("Authentication Success"),
    AUTHENTICATION_FAILURE("Authentication Failure"),
    CREATE_POST("Post Uploaded"),
    MEDIA_UPLOADED("Media Uploaded");

    private final String stringValue;

    NewRelicEvent(String newRelicEvent) {
        this.stringValue = newRelicEvent;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
