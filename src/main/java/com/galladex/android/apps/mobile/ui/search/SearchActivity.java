/*
 * Builds a SearchMasterDetailFragment in the searchFragmentContainer and hands it its search
 * settings as a Bundle. In the standard flow the keyword comes from an intent extra. In the
 * deep-link flow SavoURLUtil extracts the keyword and query parameters from the URL, and the short
 * parameter names are copied into bundle keys with longer names. A URL-encoded JSON block after
 * the '#' is decoded into a comma-separated tag list and a library id. Both flows end in
 * loadFragmentsWithArguments, which replaces whatever the container holds.
 */
package com.galladex.android.apps.mobile.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.SearchJSONParam;
import com.galladex.android.apps.mobile.model.SelectedTag;
import com.galladex.android.apps.mobile.model.TagJSONParam;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends DeepLinkActivity {
	
	/**
	 * Short query-parameter names as they appear in a deep-link URL; each one is read once in
	 * initializeActivityForDeeplink.
	 */
	public static final String ASSET_TITLE_PARAM = "ttl";
	public static final String CATEGORIES_PARAM = "cf9";
	public static final String CREATED_DATE_PARAM = "ctd";
	public static final String CRITERIA_PARAM = "criteria";
	public static final String DOC_TYPE_PARAM = "ft";
	public static final String EXTERNAL_ASSET_CHECK_PARAM = "ext";
	public static final String FIELDS1_PARAM = "cf0";
	public static final String FIELDS2_PARAM = "cf1";
	public static final String IMPORTANT_ASSET_PARAM = "f";
	public static final String LIBRARY_PARAM = "l";
	public static final String MASS_EDIT_CUSTOM_FIELD_PARAM = "cf2";
	public static final String MODIFIED_DATE_PARAM = "mfd";
	public static final String OWNER_PARAM = "own";
	public static final String PAGE_PARAM = "page";
	public static final String QUSTION_TOPIC_PARAM = "tc";
	public static final String SALES_STAGE_PARAM = "cf8";
	public static final String SEARCH_FILTER_PARAM = "it";
	public static final String TAG_PARAM = "t";
	public static final String USER_PARAM = "une";
	public static final String VSTS_ISSUE_NUMBER_PARAM = "cf4";
	public static final String YES_OR_NO_PARAM = "cf3";
	
	/**
	 * Bundle keys under which the fragment receives its arguments; each URL parameter above is
	 * copied under one of these.
	 */
	public static final String SEARCH_KEY_WORD = "searchKeyWord";
	public static final String SEARCH_START_PAGE = "searchStartPage";
	public static final String SEARCH_FILTER = "searchFilter";
	public static final String SEARCH_DOCUMENT_FILTER = "searchDocumentFilter";
	public static final String SEARCH_TAG_FILTER = "searchTagFilter";
	public static final String SEARCH_LIBRARY_FILTER = "searchLibraryFilter";
	public static final String SEARCH_OWNER_FILTER = "searchOwnerFilter";
	public static final String SEARCH_ASSET_TITLE_FILTER = "searchAssetTitleFilter";
	public static final String SEARCH_QUESTION_TOPIC_FILTER = "searchQuestionTopicFilter";
	public static final String SEARCH_EXTERNAL_ASSET_CHECK_FILTER = "searchExternalAssetCheckFilter";
	public static final String SEARCH_USER_FILTER = "searchUserFilter";
	public static final String SEARCH_CREATED_DATE_FILTER = "searchCreatedDateFilter";
	public static final String SEARCH_MODIFIED_DATE_FILTER = "searchModifiedDateFilter";
	public static final String SEARCH_IMPORTANT_ASSETS_FILTER = "searchImportantFilter";
	public static final String SEARCH_FIELDS1_FILTER = "searchFields1Filter";
	public static final String SEARCH_FIELDS2_FILTER = "searchFields2Filter";
	public static final String SEARCH_MASS_EDIT_CUSTOME_FIELD_FILTER = "searchMassEditCustomFieldFilter";
	public static final String SEARCH_YES_OR_NO_FILTER = "searchYesOrNoFilter";
	public static final String SEARCH_VSTS_ISSUE_NUMBER_FILTER = "searchVSTSIssueNumberFilter";
	public static final String SEARCH_SALES_STAGE_FILTER = "searchSalesStageFilter";
	public static final String SEARCH_CATEGORIES_FILTER = "searchCategoriesFilter";
	public static final String SEARCH_FROM_JSON_TAG_DATA = "searchFromJSONTagData";
	public static final String SEARCH_FROM_JSON_LIBRARY_DATA = "searchFromJSONLibraryData";
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_new);
	}
	
	@Override
	protected void initializeActivityForStandardFlow(Intent intent) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment = fragmentManager
				.findFragmentById(R.id.searchFragmentContainer);
		// If the container already holds a fragment, such as one restored with the activity state,
		// it is kept and the intent extra is not read again.
		if (fragment == null) {
			String searchKey = intent.getStringExtra(SEARCH_KEY_WORD);
			Bundle arguments = new Bundle();
			arguments.putString(SEARCH_KEY_WORD, searchKey);
			loadFragmentsWithArguments(arguments);
		}

	}
		
	@Override
	protected void initializeActivityForDeeplink(Bundle bundle) {
		String searchKey = null; 
		HashMap<String, String> urlParams;
		HashMap<String, String> jsonParams = new HashMap<String, String>();
		String jsonString = null;
		String url = bundle.getString("deepLinkUrl");
		// Everything after the first '#' is taken as the JSON block, so "a/b#c" yields "c"; a '#'
		// at index 0 is not treated as a separator.
		if (url.indexOf("#") > 0) {
			jsonString = url.substring(url.indexOf("#") + 1);
		}

		// An empty URL aborts the deep-link setup with an IllegalArgumentException, so no fragment
		// is loaded.
		if (!TextUtils.isEmpty(url)) {
			searchKey = SavoURLUtil.getSearchKeyFromURL(url);
			urlParams = SavoURLUtil.getQueryParamsMap(url);
			// Without a '#' block jsonParams stays the empty map created above, so both JSON keys
			// later resolve to null.
			if (jsonString != null) {
				jsonParams = getJSONParams(jsonString);
			}
		} else {
			throw new IllegalArgumentException("No Search Url found in Deep link bundle.");
		}

		Bundle arguments = new Bundle();
		arguments.putString(SEARCH_KEY_WORD, searchKey);
		// HashMap.get returns null for a parameter that is absent from the URL, so every filter
		// missing from the link is stored as a null string in the bundle.
		arguments.putString(SEARCH_FILTER, urlParams.get(SEARCH_FILTER_PARAM));
		arguments.putString(SEARCH_DOCUMENT_FILTER, urlParams.get(DOC_TYPE_PARAM));//doc type
		arguments.putString(SEARCH_TAG_FILTER, urlParams.get(TAG_PARAM));
		arguments.putString(SEARCH_START_PAGE, urlParams.get(PAGE_PARAM));
		arguments.putString(SEARCH_LIBRARY_FILTER, urlParams.get(LIBRARY_PARAM));//library
		arguments.putString(SEARCH_OWNER_FILTER, urlParams.get(OWNER_PARAM));//own
		arguments.putString(SEARCH_ASSET_TITLE_FILTER, urlParams.get(ASSET_TITLE_PARAM));//title
		arguments.putString(SEARCH_QUESTION_TOPIC_FILTER, urlParams.get(QUSTION_TOPIC_PARAM));//topic
		arguments.putString(SEARCH_EXTERNAL_ASSET_CHECK_FILTER, urlParams.get(EXTERNAL_ASSET_CHECK_PARAM));//ext
		arguments.putString(SEARCH_USER_FILTER, urlParams.get(USER_PARAM));//user
		arguments.putString(SEARCH_CREATED_DATE_FILTER, urlParams.get(CREATED_DATE_PARAM));//DateCreated
		arguments.putString(SEARCH_MODIFIED_DATE_FILTER, urlParams.get(MODIFIED_DATE_PARAM));//DateModified
		arguments.putString(SEARCH_IMPORTANT_ASSETS_FILTER, urlParams.get(IMPORTANT_ASSET_PARAM));//f
		arguments.putString(SEARCH_FIELDS1_FILTER, urlParams.get(FIELDS1_PARAM));//cf0
		arguments.putString(SEARCH_FIELDS2_FILTER, urlParams.get(FIELDS2_PARAM));//cf1
		arguments.putString(SEARCH_MASS_EDIT_CUSTOME_FIELD_FILTER, urlParams.get(MASS_EDIT_CUSTOM_FIELD_PARAM));
		arguments.putString(SEARCH_YES_OR_NO_FILTER, urlParams.get(YES_OR_NO_PARAM));
		arguments.putString(SEARCH_VSTS_ISSUE_NUMBER_FILTER, urlParams.get(VSTS_ISSUE_NUMBER_PARAM));
		arguments.putString(SEARCH_SALES_STAGE_FILTER, urlParams.get(SALES_STAGE_PARAM));
		arguments.putString(SEARCH_CATEGORIES_FILTER, urlParams.get(CATEGORIES_PARAM));
		// json param part
		arguments.putString(SEARCH_FROM_JSON_TAG_DATA, jsonParams.get(SEARCH_FROM_JSON_TAG_DATA));
		// The values come from getJSONParams; the tag value is the joined tag string, not the raw
		// JSON.
		arguments.putString(SEARCH_FROM_JSON_LIBRARY_DATA, jsonParams.get(SEARCH_FROM_JSON_LIBRARY_DATA));

		loadFragmentsWithArguments(arguments);
	}
	
	/**
	 * URL-decodes the block as UTF-8, parses it with Gson into a SearchJSONParam, and flattens the
	 * tags of every selected-tag group into one list in group order; for example, groups [a, b]
	 * and [c] give "a,b,c".
	 */
	public HashMap<String, String> getJSONParams(String jsonString){
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			StringBuilder csvString = new StringBuilder();
			String json = URLDecoder.decode(jsonString, "UTF-8");
			Gson gson = new Gson();
			SearchJSONParam searchJSONParam = gson.fromJson(json, SearchJSONParam.class); 
			ArrayList<SelectedTag> selectedTags = searchJSONParam.getSelectedTags();
			for(SelectedTag st : selectedTags){
				ArrayList<TagJSONParam> tags = st.getTags();
				// A comma is added before every tag except the first one overall, so tags of
				// different groups are separated as well.
				for(int i = 0; i< tags.size(); i++){
					if(csvString.length() > 0){
						csvString.append(",");
					}
					csvString.append(tags.get(i).getTag());
				}
			}
			result.put(SEARCH_FROM_JSON_TAG_DATA, csvString.toString());
			// The library id is stored as parsed and may be null if the JSON has none.
			result.put(SEARCH_FROM_JSON_LIBRARY_DATA, searchJSONParam.getLibraryId());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;			
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button acts like the back button, but the item is still passed on to
		// the superclass, whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Always creates a new fragment and replaces the container's content; the transaction is
	 * committed asynchronously, so the fragment is attached after this method returns.
	 */
	private void loadFragmentsWithArguments(Bundle arguments) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		this.fragment = new SearchMasterDetailFragment();
		this.fragment.setArguments(arguments);
		FragmentTransaction transection = fragmentManager.beginTransaction();
		transection.replace(R.id.searchFragmentContainer, this.fragment).commit();
	}
}
