/*
 * Builds a single item model from one subscription activity entry. It chooses the model class by
 * the type of thing the action was taken on and copies that thing's id, title and view URL;
 * documents also get a type.
 */
package com.galladex.android.apps.mobile.api.modelmapper;

import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.SubscriptionItems;

public class SubscriptionsItemMapper {
  // This is responsible for mapping subscriptions items to ISavoItem

  public static ISavoItem mapSubscriptionsItem(SubscriptionItems subscription) {
    // Stays null, and null is returned, when the type matches none of the four cases.
    ISavoItem item = null;
    switch (subscription.getActionTakenThingType()) {
      case CUSTOM_PAGE:
        CustomPage customPage = new CustomPage();
        // The action's Id is text and is parsed to an int: "42" becomes 42, while non-numeric text
        // throws NumberFormatException to the caller.
        customPage.Id = Integer.parseInt(subscription.ActionTaken.Id);
        customPage.Title = subscription.ActionTaken.Title;
        customPage.UrlToView = subscription.ActionTaken.UrlToView;
        item = customPage;
        break;
      case POST:
        Post post = new Post();
        post.Id = Integer.parseInt(subscription.ActionTaken.Id);
        post.Title = subscription.ActionTaken.Title;
        post.UrlToView = subscription.ActionTaken.UrlToView;
        item = post;
        break;
      case QUESTION:
        Question question = new Question();
        question.Id = Integer.parseInt(subscription.ActionTaken.Id);
        question.Title = subscription.ActionTaken.Title;
        question.UrlToView = subscription.ActionTaken.UrlToView;
        item = question;
        break;
      case DOCUMENT:
        Document document = new Document();
        document.Id = Integer.parseInt(subscription.ActionTaken.Id);
        document.Title = subscription.ActionTaken.Title;
        document.UrlToView = subscription.ActionTaken.UrlToView;

        // The document type is read from SubscribedTo, not from ActionTaken, which supplies every
        // other field here.
        String typeOfDocument = subscription.SubscribedTo.DocType;
        document.DocType = typeOfDocument;
        item = document;
        break;

    }
    return item;
  }
}
