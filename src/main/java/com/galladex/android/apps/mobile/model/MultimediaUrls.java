/*
 * Serializable pairing of a media URL with its bitrate.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class MultimediaUrls implements Serializable {
	private static final long serialVersionUID = -8575309871708570167L;
	public int Bitrate;
	public String Url;
}
