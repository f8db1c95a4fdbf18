/*
 * String tags and keys shared by fragments; TAG_MASTER and TAG_DETAIL name the two pane fragments.
 */
package com.galladex.android.apps.mobile.ui.helper;

public class FragmentConstants {
	public static final String TAG_QUICKSTART_ITEMS = "quickstartItemsViewTag";
	public static final String TAG_RECOMMENDED_KITS = "recommendedKitsViewTag";
	public static final String TAG_PRESENTATION_KITS = "presentationKitsViewTag";
	/**
	 * Has the same value as ActivityConstants.KEY_ASSET, so both names address one Bundle entry.
	 */
	public static final String ASSET = "asset";	
	public static final String USER = "user";
	public static final String DOCUMENT = "document";
	public static final String PREVIEW = "preview";
	public static final String ASSET_TAGS = "assetTags";
	
	/*
	 * Fragment tags for Multiple pane Fragment manager in Savo 
	 */
	public static final String TAG_MASTER = "masterFragmentTag";
	public static final String TAG_DETAIL = "detailFragmentTag";
}
