/*
 * Asset subtype for custom pages: the id is the numeric Id as text, subtitles come from formatted
 * resource strings with owner and dates, and emailing a link is the one sharing action it allows.
 * getUrlToView rewrites a view URL that does not point at a CustomPage .aspx path into a site URL
 * built from its returnUrl query parameter.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.util.DateUtils;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class CustomPage extends Asset {
	
	public static final String RETURN_URL = "returnUrl";
	
	private static final long serialVersionUID = 1L;

	@Override
	public String getId() {
		return Integer.toString(Id);
	}
	
	@Override
	public ThingType getThingType() {
		return ThingType.CUSTOM_PAGE;
	}

	@Override
	public int getIconRes() {
		return R.drawable.page;
	}

	@Override
	public String getSavoItemTitle() {
		return this.Title;
	}

	@Override
	public String getSubTitle() {
		return String.format(SavoApplication.getInstance().getResources().getString(
	            R.string.search_result_item_subtitle), Owner.DisplayName, DateUtils.getDateDispMessage(this.ModifiedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
	}

	@Override
	public String getRecentlyViewedSubTitle() {
	    return String.format(SavoApplication.getInstance().getResources().getString(
	            R.string.recent_item_subtitle), DateUtils.getDateDispMessage(this.LastViewedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
	}
	
	@Override
	public boolean canEmailAsLink() {
	      return true;
	}
	
	@Override
    public String getCommentUrl() {
        // Custom pages give no comment or rating URL; both methods return null.
        return null;
    }

    @Override
    public String getRatingUrl() {
        return null;
    }

    /**
     * The whole URL is decoded before its query is parsed, then the returnUrl value is decoded
     * again and its tildes removed before the host prefix is added; a returnUrl of
     * ~/CustomPage/a.aspx thus gives the host plus /CustomPage/a.aspx. Without returnUrl, or on a
     * decoding error, UrlToView is returned unchanged.
     */
    public String getUrlToView() {
        String url = UrlToView;
        
        String pat = ".*/CustomPage/.*.aspx.*";
        if(!UrlToView.matches(pat)) {
            try {
                HashMap<String, String> returnUrlMap = SavoURLUtil.getQueryParamsMap(URLDecoder.decode(UrlToView, "UTF-8"));
                if(returnUrlMap != null && returnUrlMap.size() > 0 && returnUrlMap.containsKey(RETURN_URL)) {
                    url = String.format("https://www.mobile-portal.example" + URLDecoder.decode(returnUrlMap.get(RETURN_URL), "UTF-8").replace("~", ""));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
        }
        return url;
    }

}
