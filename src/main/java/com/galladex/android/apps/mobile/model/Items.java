/*
 * One search result entry, which carries either an asset wrapper (from the JSON key Asset) or a
 * user, and derives its id, title, type and icon from whichever is present. Each method checks the
 * asset's Document, Post, Question and CustomPage in that order, so the first non-null one wins,
 * and then falls back to the user.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.galladex.android.apps.mobile.R;

public class Items {
	@SerializedName("Asset")
	public AssetSearchResultItem AssetSearchResultItem;
	public User User_2;
	public String SearchResultType;
	public boolean isPromoted = false;

	// this is the header string used for show search result according to type like :
	// Documents, Posts, Question, Users ...
	public String titleHeader;

	/**
	 * Returns -1 when nothing is set. An asset wrapper whose four members are all null falls
	 * through to the user's id.
	 */
	public int getId() {
		if (this.AssetSearchResultItem != null) {
			if (this.AssetSearchResultItem.Document != null) {
				return this.AssetSearchResultItem.Document.Id;
			} else if (this.AssetSearchResultItem.Post != null) {
				return this.AssetSearchResultItem.Post.Id;
			} else if (this.AssetSearchResultItem.Question != null) {
				return this.AssetSearchResultItem.Question.Id;
			}
			else if (this.AssetSearchResultItem.CustomPage != null) {
				return this.AssetSearchResultItem.CustomPage.Id;
			}
		}
		if (this.User_2 != null) {
			return this.User_2.Id;
		}
		return -1;
	}

	/**
	 * Unlike getId, the user branch here is an else-if, so an asset wrapper with no member yields
	 * an empty string even when a user is present.
	 */
	public String getTitle() {
		if (this.AssetSearchResultItem != null) {
			if (this.AssetSearchResultItem.Document != null) {
				return this.AssetSearchResultItem.Document.Title;
			} else if (this.AssetSearchResultItem.Post != null) {
				return this.AssetSearchResultItem.Post.Title;
			} else if (this.AssetSearchResultItem.Question != null) {
				return this.AssetSearchResultItem.Question.Title;
			}
			else if (this.AssetSearchResultItem.CustomPage != null) {
				return this.AssetSearchResultItem.CustomPage.Title;
			}
		} else if (this.User_2 != null) {
			return this.User_2.DisplayName;
		}
		return "";
	}

	/**
	 * Only documents and posts can report being flagged, and their ComplianceSettings must be
	 * non-null or this throws.
	 */
	public boolean isAssetFlagged() {
		if (this.AssetSearchResultItem != null) {
			if (this.AssetSearchResultItem.Document != null) {
				return this.AssetSearchResultItem.Document.ComplianceSettings.Flagged;
			} else if (this.AssetSearchResultItem.Post != null) {
				return this.AssetSearchResultItem.Post.ComplianceSettings.Flagged;
			}
		}
		return false;
	}

	public ThingType getType() {

		if (this.AssetSearchResultItem != null) {
			if (this.AssetSearchResultItem.Document != null) {
				return ThingType.DOCUMENT;
			} else if (this.AssetSearchResultItem.Post != null) {
				return ThingType.POST;
			} else if (this.AssetSearchResultItem.Question != null) {
				return ThingType.QUESTION;
			}
			else if (this.AssetSearchResultItem.CustomPage != null) {
				return ThingType.CUSTOM_PAGE;
			}
		}
		if (this.User_2 != null) {
			return ThingType.USER;
		}
		return ThingType.UNKNOWN;
	}

	/**
	 * Custom pages have no branch here, so a custom page gets the user icon if a user is set, and
	 * otherwise the unknown-asset icon.
	 */
	public int getIcon() {
		if (this.AssetSearchResultItem != null) {
			if (this.AssetSearchResultItem.Document != null) {
				return this.AssetSearchResultItem.Document.getIconRes();
			} else if (this.AssetSearchResultItem.Post != null) {
				return Post.getPostIcon();
			} else if (this.AssetSearchResultItem.Question != null) {
				return Question.getIcon();
			}
		}
		if (this.User_2 != null) {
			return User.getDefaultIcon();
		}
		return R.drawable.unknown_asset_icon;
	}

}
