/*
 * Publish dates for kits, the mobile menu and the logo, kept as unparsed strings.
 */
package com.galladex.android.apps.mobile.model;

public class PublishedUpdates {
	public String AssetKitPublishedDate;
	public String MobileMenuPublishedDate;
	public String MobileLogoPublishedDate;
}
