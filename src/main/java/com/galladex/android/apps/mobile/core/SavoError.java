/*
 * Lists failure kinds as plain constants with no fields or methods, so a caller learns only the
 * kind and must carry any message or cause separately.
 */
package com.galladex.android.apps.mobile.core;

/**
 * Kinds of failure reported to the UI by API calls, decryption and the PDF viewer. Values travel
 * in Bundles (DecryptionManager), which works because every enum is Serializable.
 */
public enum SavoError {

	/**
	 * Anything not covered by a more specific constant.
	 */
	ERROR,
	/**
	 * The server answered, but with an error or an unusable reply.
	 */
	API_ERROR,
	/**
	 * The server could not be reached (UnknownHostException or SocketException).
	 */
	OFFLINE_ERROR,
	DECRYPTION_ERROR,
	/**
	 * Decryption was interrupted before it finished.
	 */
	DECRYPTION_CANCEL_ERROR,
	FILE_DOES_NOT_EXIST_ERROR,
	/**
	 * The user may not perform the action (HTTP 403).
	 */
	NO_PERMISSION_ERROR,
	PDF_ERROR,
	PDF_PASSWORD_INCORRECT_ERROR
}
