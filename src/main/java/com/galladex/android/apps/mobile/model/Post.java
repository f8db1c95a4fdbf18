/*
 * Downloadable asset for a post whose body is built as HTML from key-value content entries, with
 * the synopsis as a fallback. Every id method returns its int id as a string. It downloads as ZIP,
 * yet both URL getters return null, which makes the inherited attachment check false.
 */
package com.galladex.android.apps.mobile.model;

import android.text.TextUtils;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.service.DownloadType;

public class Post extends DownloadableAsset {
	private static final long serialVersionUID = -6545608178994796823L;
	
	public String Synopsis;
	public Content[] Content;
	
	/**
	 * Content and each Key must be non-null. Non-body entries come first, each as a bold key
	 * followed by its value. The body is matched case-insensitively, only the last one is kept,
	 * and it goes at the end. For Region=West then Body=Hi the result is <b>Region</b><br
	 * />West<br />Hi.
	 */
	public String getContent() {
		StringBuilder body = new StringBuilder();
		String bodyText = "";
		for (Content content : Content) {
			if (content.Key.equalsIgnoreCase("body"))
			{
				bodyText = content.Value; 
			}
			else
			{
				body.append("<b>");
				body.append(content.Key);
				body.append("</b><br />");
				body.append(content.Value);
				body.append("<br />");
			}
		}
		body.append(bodyText);
		return body.toString();
	}

	@Override
	public ThingType getThingType() {
		return ThingType.POST;
	}	
	
	@Override
	public int getIconRes() {
		return getPostIcon();
	}

	@Override
	public String getCommentUrl() {
		return Post.getCommentUrl(Id);
	}

	@Override
	public String getRatingUrl() {
		return Post.getRatingUrl(Id);
	}
	
	@Override
	public String getId() {
		return ""+Id;
	}

	@Override
	public String getUniqueId() {
		return getId();
	}

	@Override
	public String getCryptId() {
		return getId();
	}

	@Override
	public String getSavoItemTitle() {
		return this.Title;
	}
	
	public static String getCommentUrl(int postId){
		// Builds a relative path; post 42 gives posts/42/Comments.
		return String.format("posts/%1$d/Comments", postId);
	}

	public static String getRatingUrl(int postId){
		return String.format("posts/%1$d/Rating", postId);
	}

	public String getWebViewContent() {
		String content = getContent();
		// An empty Content array gives an empty string, so Synopsis is shown instead.
		return TextUtils.isEmpty(content) ? Synopsis : content;
	}

	@Override
	public String getFileName() {
		return Title;
	}
	
	@Override
	public DownloadType getDownloadSourceType() {
		return DownloadType.ZIP;
	}
	
	@Override
	public String getUrlToDownload() {
		return null;
	}
	
	@Override
	public String getUrlToDownloadZip() {
		return null;
	}

	public static int getPostIcon(){
		return R.drawable.post;
	}
	
	@Override
	public boolean canDownload() {
		return true;
	}
	
	@Override
	public boolean canEmailAsLink() {
		return true;
	}
	
	@Override
	public int getStartingBytesEncrypted()
	{
		return 0;
	}
	
}
