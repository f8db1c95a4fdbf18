/*
 * Turns a recent-items response into the app's item model objects, one for each entry whose type
 * matches a case, keeping the response order. Each entry's type picks which model class is built,
 * and only a few fields are copied across: id, title, view URL and time added for content and
 * users, or just text and time for past searches.
 */
package com.galladex.android.apps.mobile.api.modelmapper;

import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.RecentItems;
import com.galladex.android.apps.mobile.model.RecentResults;
import com.galladex.android.apps.mobile.model.SearchedItem;
import com.galladex.android.apps.mobile.model.User;

import java.util.ArrayList;

public class RecentItemsMapper {
  // This is responsible for mapping recent items to ISavoItem

  public static ArrayList<ISavoItem> mapRecentItemsToSavoItem(RecentResults recentItems) {
    ArrayList<ISavoItem> result = new ArrayList<ISavoItem>();
    // Items must be non-null, because a null list makes the for-each throw NullPointerException;
    // an empty list gives an empty result.
    for (RecentItems recentItem : recentItems.Items) {
      // A type with no matching case adds nothing, so the result can be shorter than Items.
      switch (recentItem.getType()) {
        case DOCUMENT:
          Document document = new Document();
          document.Id = recentItem.ID;
          document.Title = recentItem.Title;
          document.UrlToView = recentItem.UrlToView;
          document.DocType = recentItem.FileType;
          // Only documents also carry the file type, stored as DocType; TimeAdded becomes the last
          // viewed date for every model built here.
          document.LastViewedDate = recentItem.TimeAdded;
          result.add(document);
          break;
        case POST:
          Post post = new Post();
          post.Id = recentItem.ID;
          post.Title = recentItem.Title;
          post.UrlToView = recentItem.UrlToView;
          post.LastViewedDate = recentItem.TimeAdded;
          result.add(post);
          break;
        case USER:
          User user = new User();
          user.Id = recentItem.ID;
          // A user has no title field, so the entry's title fills DisplayName.
          user.DisplayName = recentItem.Title;
          user.UrlToView = recentItem.UrlToView;
          user.LastViewedDate = recentItem.TimeAdded;
          result.add(user);
          break;
        case QUESTION:
          Question question = new Question();
          question.Id = recentItem.ID;
          question.Title = recentItem.Title;
          question.UrlToView = recentItem.UrlToView;
          question.LastViewedDate = recentItem.TimeAdded;
          result.add(question);
          break;
        case CUSTOM_PAGE:
          CustomPage customPage = new CustomPage();
          customPage.Id = recentItem.ID;
          customPage.Title = recentItem.Title;
          customPage.UrlToView = recentItem.UrlToView;
          customPage.LastViewedDate = recentItem.TimeAdded;
          result.add(customPage);
          break;
        case SEARCH_ITEM:
          // A past search keeps only its text and time, given through the constructor; the id and
          // view URL are dropped.
          SearchedItem searchItem = new SearchedItem(recentItem.Title, recentItem.TimeAdded);
          result.add(searchItem);
          break;
      }
    }
    return result;
  }
}
