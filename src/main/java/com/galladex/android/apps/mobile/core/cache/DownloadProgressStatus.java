package com.galladex.android.apps.mobile.core.cache;

/**
 * The numeric codes do not follow declaration order, so ordinal() must not be used in place of
 * getValue().
 */
public enum DownloadProgressStatus {
	/**
	 * STARTING - Document download is just started and it is not downloading its content. INPROGRESS - Document download is in progress.
	 * COMPLETED - Document download is completed successfully. CANCELED - Document download is cancelled and it only change with cancel
	 * button action. ERROR - Document download failed because of no network. CACHED - Document is already downloaded. NONE - Document
	 * download progress is not set.
	 */
	STARTING(1), INPROGRESS(2), COMPLETED(7), CANCELED(3), ERROR(4), CACHED(5), NONE(6), NOPERMISSION(9), DOCUMENT_DELETED_FROM_KIT_LOCALLY(
		8), CANCELING(10);

	int status;

	DownloadProgressStatus(int status) {
		this.status = status;
	}

	public int getValue() {
		return this.status;
	}

	/**
	 * Any code outside 1 to 10 maps to NONE, so an unknown stored value degrades silently.
	 */
	public static DownloadProgressStatus getDownloadStatus(int index) {
		DownloadProgressStatus downloadStatus = NONE;
		switch (index) {
		case 1:
			downloadStatus = STARTING;
			break;
		case 2:
			downloadStatus = INPROGRESS;
			break;
		case 3:
			downloadStatus = CANCELED;
			break;
		case 4:
			downloadStatus = ERROR;
			break;
		case 5:
			downloadStatus = CACHED;
			break;
		case 6:
			downloadStatus = NONE;
			break;
		case 7:
			downloadStatus = COMPLETED;
			break;
		case 8:
			downloadStatus = DOCUMENT_DELETED_FROM_KIT_LOCALLY;
			break;
		case 9:
			downloadStatus = NOPERMISSION;
			break;
		case 10:
			downloadStatus = CANCELING;
			break;
		default:
			downloadStatus = NONE;
			break;
		}
		return downloadStatus;

	}
}
