/*
 * Flattens a search response into a list of item models, adding for each entry the object already
 * nested in it rather than building a new one.
 */
package com.galladex.android.apps.mobile.api.modelmapper;

import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Items;
import com.galladex.android.apps.mobile.model.SearchResults;

import java.util.ArrayList;

public class SearchResultsMapper {
  // This is responsible for mapping search items to ISavoItem

  public static ArrayList<ISavoItem> mapSearchItemsToSavoItem(SearchResults searchResults) {
    ArrayList<ISavoItem> result = new ArrayList<ISavoItem>();
    // Entries whose type has no case are skipped; a null nested object for a matched type is still
    // added as a null element.
    for (Items searchItem : searchResults.Items) {
      switch (searchItem.getType()) {
        case DOCUMENT:
          result.add(searchItem.AssetSearchResultItem.Document);
          break;
        case POST:
          result.add(searchItem.AssetSearchResultItem.Post);
          break;
        case USER:
          // Users come from User_2 on the entry itself, not from AssetSearchResultItem.
          result.add(searchItem.User_2);
          break;
        case QUESTION:
          result.add(searchItem.AssetSearchResultItem.Question);
          break;
        case CUSTOM_PAGE:
          result.add(searchItem.AssetSearchResultItem.CustomPage);
          break;
      }
    }
    return result;
  }
}
