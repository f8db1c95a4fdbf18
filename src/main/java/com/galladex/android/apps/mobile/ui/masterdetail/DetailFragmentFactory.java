/*
 * Chooses which DetailFragment subclass shows a given item. The choice depends on the item's thing
 * type, the tablet flag in SavoConf and, for documents, the document type. Each item is cast to
 * the model class for its type and passed to that fragment's newInstance. Any case without a
 * matching branch falls back to a fragment saying the preview is unavailable, so getDetailFragment
 * never returns null. A parallel switch maps thing types to phone action bar title resources.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.customized.UnsupportedCustDocFormatMessageFragment;
import com.galladex.android.apps.mobile.ui.custompage.CustomPageDetailFragment;
import com.galladex.android.apps.mobile.ui.document.ImageDetailFragment;
import com.galladex.android.apps.mobile.ui.document.MultimediaDetailFragment;
import com.galladex.android.apps.mobile.ui.document.PPTDocumentDetailFragment;
import com.galladex.android.apps.mobile.ui.document.PdfDocumentDetailFragment;
import com.galladex.android.apps.mobile.ui.document.PreviewGalleryDetailFragment;
import com.galladex.android.apps.mobile.ui.document.phone.DocumentDetailPhoneFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.post.PostDetailFragment;
import com.galladex.android.apps.mobile.ui.post.phone.PostDetailPhoneFragment;
import com.galladex.android.apps.mobile.ui.question.QuestionDetailFragment;
import com.galladex.android.apps.mobile.ui.user.UserProfileFragment;

/**
 * A static factory class that creates the detail fragment for the individual content.
 * 
 */
public class DetailFragmentFactory {

    private static DetailFragmentFactory sharedInstance;

    private DetailFragmentFactory() {
    }

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static DetailFragmentFactory getInstance(Context context) {

        if (sharedInstance == null) {
            sharedInstance = new DetailFragmentFactory();
        }

        return sharedInstance;
    }

    /**
     * Gets the detail fragment by item type.
     */
    public DetailFragment<? extends ISavoItem> getDetailFragment(final ISavoItem item) {
        DetailFragment<? extends ISavoItem> target = null;
        // Example: a QUESTION item yields a QuestionDetailFragment built from its Id alone, while
        // USER, DOCUMENT and POST branches pass on the whole item.
        switch (item.getThingType()) {
        case USER:
            target = UserProfileFragment.newInstance((User) item);
            break;
        case QUESTION:
            target = QuestionDetailFragment.newInstance(((Question) item).Id);
            break;
        case DOCUMENT:
            target = getDocumentDetailFragment((Document) item);
            break;
        case CUSTOM_PAGE:
            // On tablets the break inside the if ends this case. On phones control falls through
            // into POST, so a custom page goes through getPostDetailFragment and gets a
            // PostDetailPhoneFragment.
            if (SavoConf.isDeviceTablet) {
                target = CustomPageDetailFragment.newInstance((CustomPage) item);
                break;
            }
            // on phones custom pages are shown like posts
        case POST:
            target = getPostDetailFragment((Post) item);
            break;
        }

        // Reached for thing types that have no case above.
        if (target == null) {
            target = getFeedbackDetailFragment();
        }

        return target;
    }

    /**
     * Gets the document detail fragment.
     */
    public DetailFragment<Document> getDocumentDetailFragment(final Document document) {
        // Dispatches on the same tablet flag as the rest of the factory.
        return SavoConf.isDeviceTablet ? getDocumentDetailFragmentForTablet(document)
                : getDocumentDetailFragmentForPhone(document);
    }
    
    /**
     * Gets the post detail fragment.
     */
    private DetailFragment<Post> getPostDetailFragment(final Post post) {
        return SavoConf.isDeviceTablet ? PostDetailFragment.newInstance(post) : PostDetailPhoneFragment.newInstance(post); 
    }

    /**
     * Gets the detail fragment phone title id
     */
    public int getDetailFragmentPhoneTitleId(final ISavoItem item) {
        // Stays 0 for any thing type not listed below, so callers get 0 rather than a string
        // resource in that case.
        int titleId = 0;
        switch (item.getThingType()) {
        case USER:
            titleId = R.string.user_view;
            break;
        case QUESTION:
            titleId = R.string.action_bar_title_questions_detail_view_phone;
            break;
        case DOCUMENT:
            // Customized documents get their own title even though they share the DOCUMENT thing
            // type.
            titleId = ((item instanceof CustomizedDocument) ? R.string.action_bar_title_customized_doc_detail_view_phone
                    : R.string.action_bar_title_asset_detail_view_phone);
            break;
        case CUSTOM_PAGE:
            titleId = R.string.action_bar_title_custom_page_phone;
            break;
        case POST:
            titleId = R.string.action_bar_title_post_detail_view_phone;
            break;
        }
        return titleId;
    }

    /*
     * Feedback fragment that displays the "(Document) preview unavailable" feedback.
     */
    private DetailFragment<Document> getFeedbackDetailFragment() {

        // A fresh fragment is built for every fallback, and its texts come from the application's
        // resources rather than from an activity.
        DetailFragment<Document> target = new FeedbackDetailFragment<Document>();

        Bundle args = new Bundle();
        args.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.no_preview_blank);
        args.putString(FeedbackDetailFragment.FEEDBACK_TITLE, SavoApplication.getInstance().getResources()
                .getString(R.string.document_preview_unavailable));
        args.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION, SavoApplication.getInstance().getResources()
                .getString(R.string.document_format_not_supported));
        target.setArguments(args);
        return target;
    }

    /*
     * Gets the document detail fragment based on its type.
     */
    private DetailFragment<Document> getDocumentDetailFragmentForTablet(final Document document) {
        DetailFragment<Document> target = null;

        // Plain documents are routed by their own type; customized ones are rerouted below by
        // their display type.
        DocumentType type = document.getType();
        //if a document is customized check if it is in supported format in tablet
        if (document instanceof CustomizedDocument) {
            CustomizedDocument customizedDocument = (CustomizedDocument) document;

            type = customizedDocument.getDisplayDocumentType();

            // A null display type means there is no supported tablet viewer, so an
            // unsupported-format message fragment is returned at once, skipping both the switch
            // and the generic fallback.
            if (type == null) {
                return UnsupportedCustDocFormatMessageFragment.newInstance(customizedDocument);
            }
        }

        // Example: a customized document whose display type is PNG opens in ImageDetailFragment,
        // while DOC, XLS, TXT or RTF goes to PreviewGalleryDetailFragment.
        switch (type) {
        case PDF:
            target = PdfDocumentDetailFragment.newInstance(document);
            break;
        case DOC:
        case XLS:
        case TXT:
        case RTF:
            target = PreviewGalleryDetailFragment.newInstance(document);
            break;
        case JPG:
        case BMP:
        case PNG:
        case GIF:
            target = ImageDetailFragment.newInstance(document);
            break;
        case PPT:
            target = PPTDocumentDetailFragment.newInstance(document);
            break;
        case MMVIDEO:
        case MMAUDIO:
            target = MultimediaDetailFragment.newInstance(document);
            break;
        }

        // Covers document types that the switch does not handle.
        if (target == null) {
            target = getFeedbackDetailFragment();
        }

        return target;
    }

    /*
     * Gets the document detail fragment based on its type.
     */
    /* package */DetailFragment<Document> getDocumentDetailFragmentForPhone(final Document document) {
        DetailFragment<Document> target = null;

        // Unlike the tablet path, this switches on getType() even for customized documents. Every
        // listed type opens in the same phone fragment, and all other types get the feedback
        // fragment.
        switch (document.getType()) {
        case PDF:
        case DOC:
        case XLS:
        case TXT:
        case RTF:
        case PPT:
        case JPG:
        case BMP:
        case PNG:
        case GIF:
        case MMVIDEO:
        case MMAUDIO:
            target = DocumentDetailPhoneFragment.newInstance(document);
            break;
        }

        if (target == null) {
            target = getFeedbackDetailFragment();
        }

        return target;
    }
}
