/*
 * A plain summary of a document. Gson fills it from the keys in the annotations, or the
 * constructor builds it, and each of its four fields has a getter and a setter.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentSummary {

	@SerializedName("Id")
	private String documentId;

	/**
	 * The status arrives here as a string, not as one of the integer codes in
	 * DocumentProcessingStatusInfo.
	 */
	@SerializedName("StatusType")
	private String documentStatus;

	/**
	 * Gson matches this key exactly as written, so it must stay identical to the key the JSON
	 * carries.
	 */
	@SerializedName("ModifedDate")
	private Date modifiedDate;

	@SerializedName("CanViewDocument")
	private boolean canViewDocument;

	public DocumentSummary(String documentId, String documentStatus,
			Date modifiedDate, boolean canViewDocument) {
		this.documentId = documentId;
		this.documentStatus = documentStatus;
		this.modifiedDate = modifiedDate;
		this.canViewDocument = canViewDocument;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(String documentStatus) {
		this.documentStatus = documentStatus;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public boolean isCanViewDocument() {
		return canViewDocument;
	}

	public void setCanViewDocument(boolean canViewDocument) {
		this.canViewDocument = canViewDocument;
	}
}
