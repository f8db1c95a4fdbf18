/*
 * Maps in-app web addresses to the activity that should show them. The class is a lazily created
 * singleton. On the first call, getWhiteListedURLs builds an ordered list of WhiteListedURLMap
 * entries, each pairing one pattern constant below with an activity class, and picks the tag-view
 * activity by the tablet flag in SavoConf. isURLWhiteListed walks that list in insertion order and
 * returns the first entry whose doesMatchURL accepts the address, or null, so list order decides
 * the winner when patterns overlap. isLoginUrl checks the login pattern on its own, ignoring case.
 */
package com.galladex.android.apps.mobile.ui.helper;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.GuideViewActivity;
import com.galladex.android.apps.mobile.ui.SavoAuthenticationWebActivity;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.TagViewPhoneActivity;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;
import com.galladex.android.apps.mobile.ui.view.TagViewTabActivity;
import com.galladex.android.apps.mobile.util.WhiteListedURLMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @Comments This singleton class takes care of the white listing of urls & the activity to be used to preview
 *           such urls
 *             
 */
public class ActivityMapper {

	/**
	 * [?] is a character class holding only a literal question mark, so the Document.aspx form
	 * needs a query string right after the page name, while the Index/ form needs nothing after
	 * the slash.
	 */
	public static final String WHITE_LIST_URL_DOCUMENT = ".*/Document/(Index/|Document.aspx[?]).*";
	/**
	 * Both the group and the digits are optional, so the pattern reduces to "/Post/" followed by
	 * anything: ".../Post/Index/15" and ".../Post/abc" both fit.
	 */
	public static final String WHITE_LIST_URL_POST = ".*/Post/(Index/|Post.aspx)?[0-9]*.*";
	public static final String WHITE_LIST_URL_CUSTOMIZED_DOCUMENT = ".*/Document/Customize/.*.aspx.*";
	public static final String WHITE_LIST_URL_CUSTOMIZED_DOCUMENT_VIEW = ".*/Document/Customize.aspx.*&view.*";
	public static final String WHITE_LIST_URL_CUSTOMIZED_DOCUMENTS = ".*/MyCustomizedDocuments.aspx.*";
	public static final String WHITE_LIST_URL_ASK_QUESTION = ".*/Question/Create[?|/]?.*";
	/**
	 * Any address this accepts also fits WHITE_LIST_URL_ASK_QUESTION, because "/" and digits fall
	 * within that pattern's optional separator and trailing wildcard. Both map to
	 * SlidingOverlayActivity, so the lookup result is the same either way.
	 */
	public static final String WHITE_LIST_URL_ASK_QUESTION_IN_TOPIC = ".*/Question/Create/[0-9]*.*";
	/**
	 * An address such as ".../Question/Index/42#leaveNewComment" also fits
	 * WHITE_LIST_URL_QUESTION. The reply entry is added to the list before the question entry, so
	 * it is found first and opens SlidingOverlayActivity instead of AuxiliaryFullScreenActivity.
	 */
	public static final String WHITE_LIST_URL_REPLY_TO_QUESTION = ".*/Question/Index/[0-9]*.*[#]{1}leaveNewComment.*";
	public static final String WHITE_LIST_URL_QUESTION = ".*/Question/Index/[0-9]*.*";
	/**
	 * The slash is optional and nothing may follow it. Matched as a whole string, ".../Forum" and
	 * ".../Forum/" fit, but ".../Forum/Index" needs WHITE_LIST_URL_FORUM_INDEX.
	 */
	public static final String WHITE_LIST_URL_FORUM = ".*/Forum/?";
	public static final String WHITE_LIST_URL_FORUM_INDEX = ".*/Forum/Index";
	
	public static final String WHITE_LIST_URL_TOPIC = ".*/Topic/Index/[0-9]*.*";
	/**
	 * Addresses for WHITE_LIST_URL_MY_QUESTIONS that carry "id=", and every address for
	 * WHITE_LIST_URL_MY_REPLIES, also fit this pattern. Those two entries are added to the list
	 * earlier, so they resolve to MainActivity first.
	 */
	public static final String WHITE_LIST_URL_USER = ".*/User/User.aspx.*id=[0-9]*.*view.*";
	/**
	 * [Qq] accepts both "view=Questions" and "view=questions".
	 */
	public static final String WHITE_LIST_URL_MY_QUESTIONS = ".*/User/User.aspx.*view=[Qq]uestions.*";
	public static final String WHITE_LIST_URL_MY_REPLIES = ".*/User/User.aspx.*id=[0-9]*.*view=Comments.*&filter=Replies.*";
	public static final String WHITE_LIST_URL_CUSTOM_PAGE = ".*/CustomPage/.*.aspx.*";
	public static final String WHITE_LIST_URL_SEARCH1 = ".*/Search/Search.aspx.*";
	public static final String WHITE_LIST_URL_SEARCH2 = ".*/search/results.*";
	public static final String WHITE_LIST_URL_ADVANCED_SEARCH = ".*/AdvancedSearch/AdvancedSearch.aspx.*";
	public static final String WHITE_LIST_URL_GUIDE = ".*/Interview/.*.aspx.*[id=][0-9]*.*";
	public static final String WHITE_LIST_URL_TAGS = ".*/Tag/Overview.aspx.*";
	public static final String WHITE_LIST_URL_MULTI_TAG = ".*/Tag/MultiTag.aspx.*";
	public static final String WHITE_LIST_URL_SUBSCRIPTIONS = ".*/Subscription/Activity.aspx";	
	/**
	 * Used twice: as the last list entry, mapped to SavoAuthenticationWebActivity, and by
	 * isLoginUrl, which matches it ignoring case.
	 */
	public static final String WHITE_LIST_URL_LOGIN = ".*/mobileview/logon.*";
	
	// Insight Pro
	public static final String WHITE_LIST_URL_INSIGHT_PRO = ".*/Insight($|/.*)";
	/**
	 * (s?) lets each Proposal and Presentation pattern accept the singular or plural segment. The
	 * closing $ requires the address to end right there, so ".../Proposals/Proposal?x=1" does not
	 * fit this one.
	 */
	public static final String WHITE_LIST_URL_PROPOSALS_PROPOSAL = ".*/Proposal(s?)/Proposal$";
	public static final String WHITE_LIST_URL_PROPOSALS_CREATE = ".*/Proposal(s?)/Proposal/CreateProposal[?]flowId*.*";	
	public static final String WHITE_LIST_URL_PROPOSALS_EDIT = ".*/Proposal(s?)/Proposal/Edit[?]proposalId=*.*";
	public static final String WHITE_LIST_URL_PROPOSALS_EDIT_PROPOSAL = ".*/Proposal(s?)/Proposal/EditProposal[?]proposalId=*.*";
	public static final String WHITE_LIST_URL_PROPOSALS_FLOW_EDIT = ".*/FlowWizard/Index/.*";	
	public static final String WHITE_LIST_URL_PROPOSALS = ".*/Proposal(s?)$";

	public static final String WHITE_LIST_URL_PRESENTATIONS_PRESENTATION = ".*/Presentation(s?)/Presentation$";
	public static final String WHITE_LIST_URL_PRESENTATIONS_CREATE = ".*/Presentation(s?)/Presentation/CreatePresentation[?]flowId=.*";	
	public static final String WHITE_LIST_URL_PRESENTATIONS_EDIT = ".*/Presentation(s?)/Presentation/Edit[?]presentationId=*.*";
	public static final String WHITE_LIST_URL_PRESENTATIONS_EDIT_PRESENTATION = ".*/Presentation(s?)/Presentation/EditPresentation[?]presentationId=*.*";
	public static final String WHITE_LIST_URL_PRESENTATIONS_FLOW_EDIT = ".*/Presentation(s?)/FlowWizard";	
	public static final String WHITE_LIST_URL_PRESENTATIONS = ".*/Presentation(s?)$";
	
		
	/**
	 * ($|/.*) accepts the segment at the end of the address or followed by a slash and more path,
	 * so ".../RFP" and ".../RFP/List" fit but ".../RFPs" does not.
	 */
	public static final String WHITE_LIST_URL_RFP_PRO = ".*/RFP($|/.*)";
	public static final String WHITE_LIST_URL_TEAMS = ".*/Team(s?)($|/.*)";
	public static final String WHITE_LIST_URL_PROCESS_PRO = ".*/Accelerator(s?)$";
	public static final String WHITE_LIST_URL_SOCIAL_PRO = ".*/SocialIntelligence($|/.*)";
	
	// Integrations - Accelerator
	public static final String WHITE_LIST_URL_ACCELERATOR_TRAINING = ".*/accelerator/Training/Grid";
	public static final String WHITE_LIST_URL_ACCELERATOR_LEAD = ".*/accelerator/Lead/Grid";
	public static final String WHITE_LIST_URL_ACCELERATOR_ACCOUNT = ".*/accelerator/Account/Grid";
	public static final String WHITE_LIST_URL_ACCELERATOR_DASHBOARD = ".*/accelerator/Dashboard";
	public static final String WHITE_LIST_URL_ACCELERATOR_DOC_LINK = ".*/accelerator/Document/Preview";
	public static final String WHITE_LIST_URL_ACCELERATOR_COLLABORATE_TEAM = ".*/accelerator/Collaborate/Teams/.*";
	public static final String WHITE_LIST_URL_ACCELERATOR_COLLABORATE_ATLAS = ".*/accelerator/Collaborate/Atlas/.*";
	
	public static final String WHITE_LIST_URL_ACCELERATOR_OPPORTUNITY_DETAILS = ".*/accelerator/Opportunity/Details/.*";
	public static final String WHITE_LIST_URL_ACCELERATOR_OPPORTUNITY_GETALL = ".*/accelerator/Opportunity/GetAll";
	public static final String WHITE_LIST_URL_ACCELERATOR_OPPORTUNITY_GET = ".*/accelerator/Opportunity/Get/.*";
	public static final String WHITE_LIST_URL_ACCELERATOR_OPPORTUNITY_CREATE = ".*/accelerator/Opportunity/Create";
	public static final String WHITE_LIST_URL_ACCELERATOR_OPPORTUNITY_DASHBOARD = ".*/accelerator/Opportunity/Dashboard";
	
	public static final String WHITE_LIST_URL_ACCELERATOR_FORMINSTANCE = ".*/accelerator/FormInstance/SummaryGrid/.*";
	public static final String WHITE_LIST_URL_ACCELERATOR_FORMINSTANCE_DETAILS = ".*/accelerator/FormInstance/.*";
	
	//Integrations - SPP
	public static final String WHITE_LIST_URL_SPP_TRAINING = ".*/SPP/Training/Grid";
	public static final String WHITE_LIST_URL_SPP_LEAD = ".*/SPP/Lead/Grid";
	public static final String WHITE_LIST_URL_SPP_ACCOUNT = ".*/SPP/Account/Grid";
	public static final String WHITE_LIST_URL_SPP_DASHBOARD = ".*/SPP/Dashboard";
	public static final String WHITE_LIST_URL_SPP_DOC_LINK = ".*/SPP/Document/Preview";
	public static final String WHITE_LIST_URL_SPP_COLLABORATE_TEAM = ".*/SPP/Collaborate/Teams/.*";
	public static final String WHITE_LIST_URL_SPP_COLLABORATE_ATLAS = ".*/SPP/Collaborate/Atlas/.*";
	
	public static final String WHITE_LIST_URL_SPP_OPPORTUNITY_DETAILS = ".*/SPP/Opportunity/Details/.*";
	public static final String WHITE_LIST_URL_SPP_OPPORTUNITY_GETALL = ".*/SPP/Opportunity/GetAll";
	public static final String WHITE_LIST_URL_SPP_OPPORTUNITY_GET = ".*/SPP/Opportunity/Get/.*";
	public static final String WHITE_LIST_URL_SPP_OPPORTUNITY_CREATE = ".*/SPP/Opportunity/Create";
	public static final String WHITE_LIST_URL_SPP_OPPORTUNITY_DASHBOARD = ".*/SPP/Opportunity/Dashboard";
	
	public static final String WHITE_LIST_URL_SPP_FORMINSTANCE = ".*/SPP/FormInstance/SummaryGrid/.*";
	
	public static final String WHITE_LIST_URL_RECENT_ITEMS = ".*?menu=RecentHistory&menuView=RecentHistoryFingerBoard.*";	


	
	/**
	 * Lazily built list of white listed url patterns and their target activities
	 */
	private ArrayList<WhiteListedURLMap> whiteListedUrls = null;
	/**
	 * Set by the first getSharedInstance call and returned by every later one; the private
	 * constructor leaves that method as the only way to get an instance.
	 */
	private static ActivityMapper sharedInstance = null;

	private ActivityMapper() {

	}

	/**
	 * @return The singleton shared instance
	 */
	public static ActivityMapper getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ActivityMapper();
		}
		return sharedInstance;
	}

	/**
	 * This method checks if the passed URL matches any item white list
	 * 
	 * @param url
	 * @return Returns the whitelistURLMap if one of the regex pattern matches the passed url else returns null
	 */
	public WhiteListedURLMap isURLWhiteListed(String url) {
		// Builds the list if needed, then stops at the first entry that accepts url. With no match
		// the loop ends and null is returned, so callers must check for null before reading the
		// entry.
		Iterator<WhiteListedURLMap> iterator = getWhiteListedURLs().iterator();
		while (iterator.hasNext()) {
			WhiteListedURLMap wURLMap = iterator.next();
			if (wURLMap.doesMatchURL(url)) {

				return wURLMap;

			}
		}
		return null;
	}

	/**
	 * Returns whether the passed url is the login url
	 * 
	 * @param url
	 * @return
	 */
	public Boolean isLoginUrl(String url) {
		// A fresh Pattern is compiled on each call, and matches() needs the whole string to fit.
		// With CASE_INSENSITIVE, ".../MobileView/Logon?x=1" gives true, while
		// ".../mobileview/home" gives false.
		int patternFlag = Pattern.CASE_INSENSITIVE;
		Pattern pattern = Pattern.compile(WHITE_LIST_URL_LOGIN, patternFlag);
		Matcher matcher = pattern.matcher(url);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adding the white listed URLs into our 'whiteListedUrls' array @return
	 */
	public ArrayList<WhiteListedURLMap> getWhiteListedURLs() {
		// Only the first call builds the list; later calls return the same list unchanged.
		if (whiteListedUrls == null) {
			whiteListedUrls = new ArrayList<WhiteListedURLMap>();
			WhiteListedURLMap whiteListedURLMap;

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_DOCUMENT, AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_POST, AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_CUSTOMIZED_DOCUMENT,
					AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_CUSTOMIZED_DOCUMENT_VIEW,
					AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_ASK_QUESTION, SlidingOverlayActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_ASK_QUESTION_IN_TOPIC, SlidingOverlayActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_REPLY_TO_QUESTION,
					SlidingOverlayActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_FORUM, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_FORUM_INDEX, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_TOPIC, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_MY_QUESTIONS, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_MY_REPLIES, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_QUESTION, AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_USER, AuxiliaryFullScreenActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
						
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_GUIDE, GuideViewActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
		
			// The flag is read only while the list is first built, so later changes to it do not
			// alter the mapping. Tablets get an extra custom-page entry and TagViewTabActivity for
			// tags.
			if (SavoConf.isDeviceTablet) {
				whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_CUSTOM_PAGE, AuxiliaryFullScreenActivity.class);
				whiteListedUrls.add(whiteListedURLMap);
				
				whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_TAGS, TagViewTabActivity.class);
				whiteListedUrls.add(whiteListedURLMap);
			} else
			
			{
				// Phones have no custom page mapping and use the phone tag view
				whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_TAGS, TagViewPhoneActivity.class);
				whiteListedUrls.add(whiteListedURLMap);
				
			}
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_SUBSCRIPTIONS, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
					
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_SEARCH1, SearchActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_SEARCH2, SearchActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_ADVANCED_SEARCH, SearchActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_CUSTOMIZED_DOCUMENTS, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);

			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_RECENT_ITEMS, MainActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
			
			// Added last, so any earlier pattern that also accepts a logon address takes
			// precedence over this entry.
			whiteListedURLMap = new WhiteListedURLMap(WHITE_LIST_URL_LOGIN, SavoAuthenticationWebActivity.class);
			whiteListedUrls.add(whiteListedURLMap);
		}
		// Returns the cached list itself, not a copy, so a caller that adds or removes entries
		// changes what every later isURLWhiteListed call sees.
		return whiteListedUrls;
	}
}
