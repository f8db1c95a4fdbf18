/*
 * Enumerates the file and media kinds a document can be, plus UNKNOWN.
 */
package com.galladex.android.apps.mobile.model;

public enum DocumentType {
	DOC, PDF, PPT, XLS, XLT, BMP, JPG, GIF, ODS, ODT, ODG, ODP, PNG, TIF, HTML, TXT, RTF, ZIP, 
	MMAUDIO, MMVIDEO, MMFLASH,
	MP3, MP4, UNKNOWN
}
