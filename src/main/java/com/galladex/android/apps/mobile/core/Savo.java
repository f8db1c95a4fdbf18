/*
 * Holds app-wide constants shared by the networking and UI code: relative REST paths, query
 * parameter keys, filter and action code strings, storage folder names, sizes and an email
 * pattern. It also has one factory method that builds an Apache HttpClient for those requests.
 * Most fields are static final. ATTACHMENT and the FILTER_ group are plain static fields, so any
 * class can reassign them and every reader sees the change. Path constants are passed to
 * RestClientFactory.getApiRestClient; the recommended kits manager, for example, passes
 * API_RECOMMENDED_KITS and adds a count parameter.
 */
package com.galladex.android.apps.mobile.core;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Savo {
	/**
	 * Not final and starts as null, so code that reads it must handle null until some caller
	 * assigns a file.
	 */
	public static File ATTACHMENT = null;

	public static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	public static final String SAVO_PROTOCOL = "savo";
	/**
	 * Equal to the HTTP status code for OK, so a response status can be compared with it directly.
	 */
	public final static int SUCCESS = 200;
	public final static int BUFFER_SIZE = 8192;
    public final static String BUILD_CONFIG = "PROD";
	public static final int SignalLevels = 31;
	public static final int AUDIO_BITRATE = -2;
	
	public static final String PARAM_KEY_LIBRARY = "l";
	public static final String PARAM_KEY_USER_ID = "u";
	public static final String PARAM_KEY_IT = "it";
	/**
	 * Same text as the literal "count" that the recommended kits manager passes straight to
	 * addParam.
	 */
	public static final String PARAM_KEY_COUNT = "count";
	public static final String PARAM_KEY_START_PAGE = "startPage";
	public static final String PARAM_TAG_FILTER = "viewby";

	public static final String SAVO_FILES_STORE = "Savo";
	public static final String DECRYPTION_FOLDER = "temp";

    public static final String FILE_PROVIDER_AUTHORITY = "com.galladex.android.apps.mobile.fileprovider";

	public static final String BASE_URL = "https://www.platform.example";
	public static final String CONTACT_US_URL = "http://www.company.example/mobile/contacts.php";

	public final static String API_BASE_URL = "https://api.platform.example";
    public final static String API_REST_HOST = "https://api.platform.example/2.0/";
	
	// API URLs
	public final static String API_MOBILE_AUTHENTICATION_URL = "Authentication/Mobile";
	public final static String API_TOKEN_RENEWAL_URL = "Authentication/Renew";
	public final static String API_USER_ASSET_LIST_URL = "users/@me/assets";
	public final static String API_USER_PROFILE_PROPERTIES_URL = "users";
	public final static String API_DOCUMENT_PROPORTIES_URL = "documents";
	public final static String API_QUESTION = "questions";
	public final static String API_CUSTOMIZED_DOCUMENTS_URL = "users/@me/customizeddocuments";
	public final static String API_POST_PROPORTIES_URL = "posts";
	public final static String API_POST_LIBRARIES_URL = "libraries";
	public final static String API_DOCUMENT_SUMMARY = "documentsummary";
	public final static String API_CUSTOM_PAGE_URL = "custompages";		
	public final static String API_RECENT_URL = "users/@me/History";
	public final static String API_SEARCH_URL = "Search";
	public final static String API_USER_PROFILE = "users/@me";
	public final static String API_SUBSCRIPTION_URL = "users/@me/Subscriptions";
	public final static String API_RECOMMENDED_KITS = "users/@me/Kits";
	public final static String API_RECOMMENDED_KIT_ITEMS = "users/@me/Kits/%d/Documents";
	public final static String API_QUICK_START_ITEMS = "users/@me/MobileMenuItems";
	public final static String API_TAG_VIEW = "Tags/Assets";
	/**
	 * Unlike the other paths, this one already carries its own query string after the %s
	 * placeholder.
	 */
	public final static String API_ASSET_KIT_DOWNLOAD = "AssetKits/%s/download?previewType=2";
	public final static String API_DOCUMENT_PROCESSING = "documents/%d/documentprocessingstatus";
	public final static String API_TENANT = "Tenant";
	public final static String API_TEMPLATE = "tenant/MobileTemplates";
	public final static String API_TENANT_LOGO = "Tenant/MobileLogo";
	public final static String API_PUBLISHED_UPDATES = "Tenant/PublishedUpdates";
	public final static String API_QUESTIONS_I_REPLIED_TO = "Users/@me/QuestionsReplied"; 	
	public final static String API_QUESTIONS_I_ASKED = "users/@me/Questions";
    public final static String API_QUESTIONS_I_ASKED_COUNT = "users/@me/QuestionsCount";
    public final static String API_QUESTIONS_I_REPLIED_TO_COUNT = "users/@me/QuestionsRepliedCount";	
	public final static String API_USER_TOPICS = "users/@me/Topics";
	public final static String API_QUESTIONS_RATING = "questions/%d/Rating";
	public final static String API_TAG_NAME = "Tags/NamesFromIds";
	public final static String API_QUESTIONS_TOPIC = "topics/%d/Questions";
	public final static String API_TOPIC_DETAILS = "topics/%d"; 
	public final static String API_REPLIES_TO_QUESTION = "questions/%d/Replies";
	public final static String RESPONSE_FORMAT = "json"; 

	// API filter types
	public static final String DOCUMENT_FILTER = "3";
	public static final String DOCUMENT_PPT_FILTER = "ppt";
	public static final String DOCUMENT_DOC_FILTER = "doc";
	public static final String DOCUMENT_PDF_FILTER = "pdf";
	public static final String DOCUMENT_XLS_FILTER = "xls";
	public static final String DOCUMENT_OTHER_FILTER = "other";
	/**
	 * The three single media codes below, joined with commas in the same order.
	 */
	public static final String DOCUMENT_MULTIMEDIA_FILTER = "mmaudio,mmvideo,mmflash"; 
	public static final String DOCUMENT_AUDIO_FILTER = "mmaudio";
	public static final String DOCUMENT_VIDEO_FILTER = "mmvideo";
	public static final String DOCUMENT_SWF_FILTER = "mmflash";
	public static final String ASSET_FILTER = "8";
	/**
	 * ASSET_FILTER followed by DOCUMENT_FILTER, comma-joined.
	 */
	public static final String ASSET_DOCUMENT_FILTER = "8,3";
	public static final String ASSET_USER_FILTER = "6";
	public static final String ASSET_PAGES_FILTER = "2";
	public static final String ASSET_POST_FILTER = "4";
	public static final String QUESTIONS_ONLY_FILTER = "9";
	public static final String USER_POSTS = "4";
	public static final String SEARCH_PROMOTED_ASSET_FILTER = "1";

	public static final String SUBSCRIBED_ITEMS_DEFAULT_FILTER_PHONE = "2,4,8192,32,64,524288";
	/**
	 * The phone list with "1" put in front.
	 */
	public static final String SUBSCRIBED_ITEMS_DEFAULT_FILTER_TABLET = "1,2,4,8192,32,64,524288";

	public static final String ASSET_TYPE_DEFAULT_FILTER_PHONE = "4,6,8,3,9";
	/**
	 * The phone list with "2" put in front.
	 */
	public static final String ASSET_TYPE_DEFAULT_FILTER_TABLET = "2,4,6,8,3,9";

	/**
	 * Every DOCUMENT_*_FILTER single code above, joined in declaration order, with the multimedia
	 * codes written out.
	 */
	public static final String DOCUMENT_TYPE_DEFAULT_FILTER = "ppt,doc,pdf,xls,other,mmaudio,mmvideo,mmflash";
	public static final String USER_DOCUMENT = "2";

	public static final String RECENTLY_VIEWED_ITEMS_FILTER_PHONE = "Post,Document,Search,User,Question";
	public static final String RECENTLY_VIEWED_ITEMS_FILTER_TABLET = "Post,Document,Search,User,Question,CustomPage";
	/**
	 * The value carries "&ft=" followed by DOCUMENT_TYPE_DEFAULT_FILTER, so placing it in a query
	 * string adds a second parameter. It must be inserted without escaping the ampersand.
	 */
	public static final String USER_ASSETS_FILTER = "8,3,4&ft=ppt,doc,pdf,xls,other,mmaudio,mmvideo,mmflash";
	public static final String SUBSCRIBED_MODIFIED_ITEMS_ACTION = "403,503,603,1107";
	public static final String SUBSCRIBED_NEW_ITEMS_ACTION = "402,502,602,1105";	
	public static final String SUBSCRIBED_TAG_ACTIVITY_ACTION = "104,305";
	/**
	 * Contains every code in the new, modified, tag activity and comments action lists, plus 401,
	 * which appears in none of them.
	 */
	public static final String SUBSCRIBED_ITEMS_ACTIONS = "401,402,403,502,503,309,104,305,602,603,1105,1107";
	public static final String SUBSCRIBED_USER_FILTER = "32";
	public static final String SUBSCRIBED_TAG_FILTER = "64";
	public static final String SUBSCRIBED_LIBRARY_FILTER = "8192";
	public static final String SUBSCRIBED_POST_FILTER = "4";
	public static final String SUBSCRIBED_COMMENTS_ACTION = "309";
	public static final String SUBSCRIBED_DOCUMENT_FILTER = "2,4";
	/**
	 * Same value as TAGS_SUBSCRIPTIONS_FILTER_QUESTIONS and FILTER_QUESTION; the three are kept
	 * separately.
	 */
	public static final String SUBSCRIBED_QUESTION_FILTER = "524288";
	public static final String MENU_ITEM_TYPE_TAG = "Tag";
	public static final String NUM_COMMENTS_TO_LOAD = "1000";
	public static final String TAGS_VIEW_ALL_ITEMS = "";
	public static final String TAGS_VIEW_MOST_POPULAR = "popular";
	public static final String TAGS_VIEW_HIGHEST_RATED = "highestrated";
	public static final String TAGS_VIEW_RECENT_UPDATES = "updated";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_DOCUMENTS = "2";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_CUSTOM_PAGE = "1";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_QUESTIONS = "524288";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_LIBRARIES = "8192";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_POSTS = "4";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_USERS = "32";
	public static final String TAGS_SUBSCRIPTIONS_FILTER_NONE = "-1";


	// PAGINATION
	public static final String PAGE_SIZE = "25";

	/**
	 * Eight bytes. Values above 0x7F need the (byte) cast because Java bytes are signed. The array
	 * is final but its elements can still be written.
	 */
	public static final byte[] INIT_VECTOR = { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A };
	public static final int STARTING_BYTES_TO_ENCRYPT_WHEN_DOWNLOADING = 1024;
	public static final String LOG_TAG = "Savo";
    public static final String PARAM_TAG = "";

    /**
     * These filter codes are not final, unlike the constants above, so an assignment anywhere
     * changes them for every reader.
     */
    public static String FILTER_CUSTOMPAGE = "1";
    public static String FILTER_ASSET = "8";
    public static String FILTER_GUIDE = "2048";
    public static String FILTER_TOPIC = "262144";
    public static String FILTER_QUESTION = "524288";
    public static String FILTER_MULTIMEDIA = "1048576";

    
    /**
     * Builds a new client on each call, with its own connection pool. Callers that keep one
     * instance reuse pooled connections, while calling again per request opens a fresh pool each
     * time.
     */
    public static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        // Requests go out as HTTP/1.1, and "utf-8" becomes the default charset for content when
        // none is given.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");

        // Maps each URL scheme to a socket factory and default port: plain sockets on 80 for http
        // and the default SSL socket factory on 443 for https. A URL with any other scheme has no
        // registered factory.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        // Register the HTTPS scheme
        registry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets several threads, such as background task
        // workers, share one client at the same time.
        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
                httpParams, registry);

        // The client uses the same params object as the connection manager, so the version and
        // charset settings apply to both.
        return new DefaultHttpClient(conMgr, httpParams);
    }

    public static final String SAVO_DEMO_TOKEN_JSON = "QBJPQXV0aFdSQVBBdXRoVG9rZW4IPmh0dHA6Ly9zY2hlbWFzLmRhdGFjb250cmFjdC5vcmcvMjAwNC8wNy9TYXZvLlNBTS5BUEkuT0F1dGhXUkFQCQFpKWh0"
            +"dHA6Ly93d3cudzMub3JnLzIwMDEvWE1MU2NoZW1hLWluc3RhbmNlQBFBdXRoZW50aWNhdGlvbktleZkoNWNiODgwNDkzMWU5NTQ0NTlkZDJiZmVkYzU1OTI3"
            +"NzAwMDAwMDAwMEAYQXV0aGVudGljYXRpb25Qcm9maWxlS2V5mRFpUGFkXzEuMF8wMTExMjAxMUAWQXV0aGVudGljYXRpb25Qcm90b2NvbJkLU2F2by5Nb2Jp"
            +"bGVAB0NyZWF0ZWSX9xSyXTnWz0hACkV4cGlyYXRpb26X/z839HUoyitABEhhc2iZQDUxNjBFNDU3QzMwNjAxNDIzQUQzODg5N0JERTlFN0YzMzM2NTUxMkEx"
            +"NkM1OUIzMzAxRjc4QUUzMzBERUI0QzJACUlzUmVuZXdhbIVABlVzZXJJZJkWc21wZGVtbzFAc2F2b2dyb3VwLmNvbUAMVXNlclVuaXF1ZUlkmSRiODdlNTlh"
            +"NC0zMjcyLWUyMTEtODhjZi1lNDExNWJkYzFiOTRAB1ZlcnNpb26ZAzIuMAE=";
}
