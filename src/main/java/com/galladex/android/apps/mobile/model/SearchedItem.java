/*
 * Represents a past search query as an ISavoItem, so it can appear in recent lists with a quoted
 * title, a search icon and a subtitle built from the date it was last viewed.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.Date;

public class SearchedItem implements ISavoItem {

	private String Title = null;
	private Date LastViewedDate = null;

	public SearchedItem(String title, Date lastViewedDate) {
		Title = title;
		LastViewedDate = lastViewedDate;
	}

	public String getTitle() {
		return Title;
	}

	public Date getLastViewedDate() {
		return LastViewedDate;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	/**
	 * Alias for getLastViewedDate; setTimeAdded writes that same field, so the two names always
	 * agree.
	 */
	public Date getTimeAdded() {
		return LastViewedDate;
	}

	public void setTimeAdded(Date timeAdded) {
		this.LastViewedDate = timeAdded;
	}

	@Override
	public ThingType getThingType() {
		return ThingType.SEARCH_ITEM;
	}

	@Override
	public String getId() {
		// A search query has no server id, so this returns null.
		return null;
	}

	@Override
	public String getSavoItemTitle() {
		// Wraps the query in double quotes, so shoes becomes "shoes"; a null title produces the
		// word null inside the quotes.
		return "\"" + Title + "\"";
	}

	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public String getRecentlyViewedSubTitle() {
		return String.format(SavoApplication.getInstance().getResources().getString(R.string.recent_search_item_subtitle),
												DateUtils.getDateDispMessage(LastViewedDate,SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
	}

	@Override
	public int getIconRes() {
		return R.drawable.search;
	}
}
