/*
 * Holds the string keys that screens use to put and read values in Intents and Bundles, plus
 * request codes, fixed web addresses and marker strings. The only code is
 * showKeyboardOnViewWithDelay, which posts a Runnable to the given view so the soft keyboard is
 * requested after KEYBOARD_SHOW_DELAY milliseconds rather than at once. A key works only when the
 * sending and receiving sides use the same constant, so changing a value changes every place that
 * stores or looks up that entry.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 *@Comments This file stores all the constants common to all the activities and modules
 */
public class ActivityConstants {
	/*
	 * Keys for passing data to Intents 
	 */
	public static final String KEY_QUESTION_TOPIC_TYPE = "keyTopic";
	/**
	 * ActivityBundleFactory stores the topic item under this key, and the topic id under
	 * KEY_TOPIC_ID, when building an ask-question Bundle.
	 */
	public static final String KEY_TOPIC = "selectedTopic";
	public static final String KEY_TOPIC_NAME="selected_topic_name";
	public static final String KEY_TOPIC_ID="selected_topic_id";
	public static final String KEY_SEARCH_TEXT="search_text"; 
	public static final String KEY_TARGETURL="queryString";
	public static final String KEY_ACTIONFLAG="actionFlag";
	public static final String KEY_TOKEN="token";
	public static final String KEY_PREVIEWS = "previews";
	public static final String KEY_KEYWORDS = "keywords";
	public static final String KEY_HINT = "hint";
	public static final String KEY_SCREEN = "screenFor";
	public static final String KEY_SCREEN_OTHER = "otherScreenFor";
	public static final String KEY_SELECTED_MENU = "selectedMenu";
	public static final String PRESENTATION_KIT_UPDATED_DATE = "localpresentationkitupdatedate";
	public static final String KEY_TOPIC_CAN_ASK_QUESTION = "can_ask_question";
	/**
	 * ActivityBundleFactory uses this key for the question item in a reply Bundle, with its id
	 * under KEY_QUESTION_ID.
	 */
	public static final String KEY_QUESTION = "question";
	public static final String KEY_QUESTION_ID = "questionId";
	public static final String KEY_ASK_QUESTION_RESULT = "askQuestionResult";
	public static final String KEY_REPLY_TO_QUESTION_RESULT = "replyToQuestionResult";
	
	/*
	 * Deep link flag
	 */
	
	public static final String FROM_DEEP_LINK = "invokedByDeepLink";
	
	/** 
	 * Selected previous list Item position
	 */
	
	public static final String SELECTED_POSITION = "selectedListItemPosition";
	
	/* 
	 * Intent Request Codes 
	 */
	public static final int REQUEST_CODE_ASK_QUESTION = 1002;
	/**
	 * The three request codes are distinct, so a result handler can tell by the code alone which
	 * started activity answered; a new code must not reuse any of them.
	 */
	public static final int REQUEST_CODE_REPLY_TO_QUESTION = 1001;
	public static final int REQUEST_CODE_DOCUMENT_PREVIEW_FULLSCREEN_PHONE = 1003;

	/**
	 * Keys for passing kit data
	 */
	public static final String KEY_REC_KIT_ID="recKit_id";
	public static final String KEY_REC_KIT_ROW_ID = "Kit_Row_Id";
	/**
	 * Unlike the final kit keys near it, this one and KEY_REC_DESC, KEY_REC_CREATED,
	 * KEY_REC_KIT_UNIQUE_ID and KEY_REC_KIT_ITEM_COUNT are not final, so any code may reassign
	 * them and every later reader sees the new value.
	 */
	public static String KEY_REC_TITLE = "kitTitle";
	public static String KEY_REC_DESC = "kitDescription";
	public static String KEY_REC_CREATED = "kitCreatedOn";
	public static final String KEY_REC_KIT_OBJECT = "recKit_serializable";
	public static String KEY_REC_KIT_UNIQUE_ID = "recKitUniqueId";
	public static String KEY_REC_KIT_ITEM_COUNT = "kitItemCount";
	
	/*
	 * Media Params
	 */
	public static final String MEDIAURL = "mediaUrl";


	/*
	 * Keys for asset data
	 */
	public static final String KEY_ASSET_ID = "assetId";
	public static final String KEY_ASSET_TITLE = "Asset_Title";
	public static final String KEY_ASSET_MODIFIED_DATE = "assetModifiedDate";
	public static final String KEY_ASSET_TYPE = "assetType";
	public static final String KEY_DOCUMENT_TYPE = "docType";
	/**
	 * Has the same value as FragmentConstants.ASSET, so both names address one Bundle entry.
	 */
	public static final String KEY_ASSET = "asset";

	/*
	 *  keys for data from Tag views
	 */
	public static String GUIDE_URL = "SelectedGuideId";
	public static String TAGS = "tagList";
	public static final String TAGCRITERIA = "TAGCRITERIA";
	public static String SEARCHFILTER = "SEARCHFILTER";
	public static String DOCTYPEFILTER = "DOCTYPEFILTER";
	public static String FROM_QUICKSTART = "FROMQUICKSTART";
	
	/*
	 * Keys for user, document and post data
	 */
	public static final String KEY_USER_ID="User_Id";
	public static final String KEY_USER_TITLE="User_Title";
	public static final String KEY_USER_DISPLAY_NAME="User_Display_Name";
	public static final String KEY_DOCUMENT_ID="Document_Id";
	public static final String KEY_POST_ID="Post_Id";
	public static final String KEY_POST_TITLE="Post_Title";
	public static final String KEY_ASSET_WEB_CONTENT = "WC";
	public static final String VALUE_ASSET_DOC = "Document";
	public static final String VALUE_ASSET_POST = "Post";
	public static final String VALUE_ASSET_USER = "User";
	public static final String VALUE_ASSET_QUESTION = "Question";

	/*
	 * Connection fields
	 */
	public static final String CONNECTIONTYPE = "cType";
	public static final String CONNECTIONSTRENGTH = "cStrength";
	
	/*
	 * Flag telling whether the activity was opened from the download page
	 */
	public static String KEY_IS_FROM_DOWNLOAD = "isActivityCalledFromDownloadPage";
	
	/*
	 * Signup and thank you urls
	 */
	public static final String SIGN_UP_URL = "http://company.example/demo/demo-540-phone.html";
	public static final String THANK_YOU_URL = "http://company.example/demo/thank-you.html";
	public static final String STATUS_RETIRED = "Retired" ;	
	public static final String DEMO_USER = "DEMOUSER";
	
	/*
	 * Tag specific data
	 **/	
	public static final String TAG_NAME_SEPARATOR = ",";
	
	/**
	*Animation IDs
	*/
	public static final String ANIM_outToRightAnimation = "outToRightAnimation";
	public static final String ANIM_inFromRightAnimation = "inFromRightAnimation";
	public static final String ANIM_outToLeftAnimation = "outToLeftAnimation";
	public static final String ANIM_inFromLeftAnimation = "inFromLeftAnimation";
	
	/**
	 * Passed to View.postDelayed, so it counts milliseconds.
	 */
	public static final int KEYBOARD_SHOW_DELAY = 90;
	
	/**
     * Shows the soft keyboard for the passed view after a short delay
     * 
     * @param context
     * @param passedView
     */
    public static final void showKeyboardOnViewWithDelay(Context context, View passedView){
    	
    	// postDelayed returns at once and later runs the Runnable on the UI thread, so the
    	// keyboard is requested after this method has returned; a null passedView throws here
    	// before anything is queued.
    	passedView.postDelayed(new Runnable()
        {
      	  @Override
      	  public void run()
      	  {
      	    // The anonymous Runnable captures context and passedView, so both stay referenced
      	    // until it runs. Flags 0 asks for no special behavior, and the boolean result of
      	    // showSoftInput is dropped.
      	    InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      	    keyboard.showSoftInput(passedView, 0);
      	  }
      	}, ActivityConstants.KEYBOARD_SHOW_DELAY);   	
		      	
    }
	
}
