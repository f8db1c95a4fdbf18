/*
 * Holds a document's processing state as Gson reads it from JSON: whether HTML generation is
 * enabled, plus two integer status codes whose meanings are given by the nested constant holders.
 * The two code sets are ordered differently, so compare each value only against the holder that
 * matches its field.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;

public class DocumentProcessingStatusInfo {

	@SerializedName("IsHtmlGenerationEnabled")
	private boolean isHtmlGenerationEnabled;

	@SerializedName("DocumentProcessingStatusType")
	private int documentProcessingStatusType;

	@SerializedName("HtmlProcessingStatusType")
	private int htmlProcessingStatusType;

	public boolean isHtmlGenerationEnabled() {
		return isHtmlGenerationEnabled;
	}

	public void setHtmlGenerationEnabled(boolean isHtmlGenerationEnabled) {
		this.isHtmlGenerationEnabled = isHtmlGenerationEnabled;
	}

	public int getDocumentProcessingStatusType() {
		return documentProcessingStatusType;
	}

	public void setDocumentProcessingStatusType(int documentProcessingStatusType) {
		this.documentProcessingStatusType = documentProcessingStatusType;
	}

	public int getHtmlProcessingStatusType() {
		return htmlProcessingStatusType;
	}

	public void setHtmlProcessingStatusType(int htmlProcessingStatusType) {
		this.htmlProcessingStatusType = htmlProcessingStatusType;
	}

	/**
	 * Codes for htmlProcessingStatusType; here 1 means processing and 2 means completed, the
	 * reverse of the document codes.
	 */
	public static class HtmlProcessingStatusType {
		public final static int HTML_PROCESSING_STATUS_UNPROCESSED = 0;
		public final static int HTML_PROCESSING_STATUS_PROCESSING = 1;
		public final static int HTML_PROCESSING_STATUS_COMPLETED = 2;
		public final static int HTML_PROCESSING_STATUS_ERRORED = 3;
	}

	/**
	 * Codes for documentProcessingStatusType; here 1 means completed and 2 means processing.
	 */
	public static class DocumentProcessingStatusType {
		public final static int DOCUMENTP_ROCESSING_STATUS_NONE = 0;
		public final static int DOCUMENT_PROCESSING_STATUS_COMPLETED = 1;
		public final static int DOCUMENT_PROCESSING_STATUS_PROCESSING = 2;
		public final static int DOCUMENT_PROCESSING_STATUS_ERRORED = 3;
	}
}
