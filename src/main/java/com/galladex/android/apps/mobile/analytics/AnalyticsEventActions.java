/*
 * Fixed set of user actions reported as analytics events. Each constant carries the readable text
 * that AnalyticsDataFactory reads through getValue and stores as the event action. It is this
 * text, not the constant name, that reaches the tracker.
 */
package com.galladex.android.apps.mobile.analytics;

public enum AnalyticsEventActions {

	ASK_A_QUESTION("Ask a Question"), REPLY_TO_A_QUESTION("Reply to a Question"), RATED_ON_ASSET("Rated an Asset"), EMAIL_AS_LINK("Email as link"), EMAIL_AS_ATTACHMENT("Email as attachment"), VIEW_ORIGINAL_DOC_OF_CUST_DOC(
			"Viewed original document of Customized document"), DOWNLOAD_DOCUMENT("Download document"), DOWNLOAD_CUSTOMIZED_DOCUMENT("Download customized document"), DOWNLOAD_LATEST_CUSTOMIZED_DOCUMENT(
			"Download latest Customized document"), DOWNLOAD_POST("Download Post"), DOWNLOAD_ENTIRE_KIT("Download entire kit"), RETRY_DOWNLOAD(
			"Retry download"), CANCEL_DOWNLOAD("Cancel Download"), UPLOADING_ASSET("Upload Asset"), SHOW_ASSET_INFO("Show Asset Info"), POSTING_A_COMMENT("Posting a comment"), VIEWED_ASSET(
			"Viewed Asset"), NAVIGATE_TO("Navigate To");

	String value;


	AnalyticsEventActions(String value) {
		this.value = value;
	}


	public String getValue() {
		return value;
	}
}
