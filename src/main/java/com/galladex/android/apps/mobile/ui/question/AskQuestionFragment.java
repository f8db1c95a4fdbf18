/*
 * Lets a user ask a question in one of the topics they may post to, inside a fragment whose
 * arguments must carry either a preselected topic or a topic id. onCreate always starts a paged
 * request for the user's topics, and for an id also a request for that topic's details. Each
 * response handler adds topics to the shared listTopics, records a SavoError or picks
 * selectedTopic, and then calls update, which shows either an error message or the content view.
 * The spinner's endless adapter fetches further pages of 25 as the list is scrolled. Posting sends
 * the text to the spinner's current topic and, on success, finishes the activity with the created
 * question.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.adapter.EndlessListAdapter;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.TopicResults;
import com.galladex.android.apps.mobile.model.Topics;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.model.UserAvatarType;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.view.QuestionActionPosterView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class AskQuestionFragment extends QuestionActionFragment
implements QuestionActionPosterView.OnActionPostListener {

	/**
	 * Each of the two request fields is non-null only while its request is pending, because its
	 * response handler sets it back to null; update and TopicsListResponse read them to tell
	 * whether a lookup has finished.
	 */
	private ISavoAPIDataSource topicsApiDataSource;
	private ISavoAPIDataSource topicDetailApiDataSource;
	private Spinner spinnerTopics;
	/**
	 * Backs the spinner adapter; index 0 holds the preselected or looked-up topic, and permitted
	 * topics from each page are appended after it.
	 */
	private ArrayList<Topics> listTopics;
	private QuestionTopicsEndlessListAdapter topicsAdapter;
	/**
	 * Set from the arguments, from the detail lookup or from the first listed topic; pages are
	 * filtered against it so the preselected topic is not added a second time.
	 */
	private Topics selectedTopic;
	/**
	 * Once set, update shows a message instead of the content; no code here clears it again.
	 */
	private SavoError savoError;
	private TextView textViewAskQuestionByText;
	private TextView textViewAskQuestionBy;
	private TextView textViewAskQuestionLabel;
	private TextView textViewAskQuestionDate;
	private UserImageView imageViewAskQuestionByUserIcon;
	private QuestionActionPosterView questionActionPosterView;
	private ViewGroup layoutTopHeader;
	/**
	 * Zero until the first layout pass records the poster view's own height.
	 */
	private float questionActionPosterViewHeight;

	/**
	 * Starts at the largest int so paging is allowed before the first response reports
	 * totalResults.
	 */
	private int mTotalResultsCount = Integer.MAX_VALUE;
	/**
	 * 1-based number of the last topics page requested, sent as the startPage parameter.
	 */
	private int mPageNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		listTopics = new ArrayList<Topics>();
		topicsAdapter = new QuestionTopicsEndlessListAdapter(listTopics);
		Bundle extras = getArguments();
		// Arguments are required; a fragment created without any fails here.
		if (extras == null) {
			throw new IllegalArgumentException("Intent does not contain any bundle data with key");
		} else {
			Serializable selectedTopicSerializable;
			// A serialized topic wins over an id; it is listed at once, so no detail request is
			// made.
			if (extras.containsKey("selectedTopic")
					&& (selectedTopicSerializable = extras.getSerializable("selectedTopic")) != null) {
				selectedTopic = (Topics) selectedTopicSerializable;
				listTopics.add(selectedTopic);
			} else if (extras.containsKey("selected_topic_id")) {
				// Integer.MIN_VALUE marks a missing id, in which case only the topics list is
				// fetched.
				int topicId = extras.getInt("selected_topic_id", Integer.MIN_VALUE);
				if (topicId != Integer.MIN_VALUE) {
					getTopicDetailsFromApi(topicId);
				}
			}
		}
		// The topics list is requested in every case, alongside any detail lookup.
		getTopicsFromAPI();
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent, so match-parent layout params are set by hand.
		View contentView = inflater.inflate(R.layout.fragment_ask_question, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageViewAskQuestionByUserIcon = (UserImageView) contentView.findViewById(R.id.image_view_question_action_by_user_icon);
		textViewAskQuestionByText = (TextView) contentView.findViewById(R.id.text_view_question_action_by_text);
		textViewAskQuestionBy = (TextView) contentView.findViewById(R.id.text_view_question_action_by);
		textViewAskQuestionDate = (TextView) contentView.findViewById(R.id.text_view_question_action_date);
		textViewAskQuestionLabel = (TextView) contentView.findViewById(R.id.text_view_question_action_label);
		spinnerTopics = (Spinner) contentView.findViewById(R.id.spinner_topics);
		layoutTopHeader = (ViewGroup) contentView.findViewById(R.id.layout_top_header);
		questionActionPosterView = (QuestionActionPosterView) contentView.findViewById(R.id.question_action_poster_view);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops whichever of the two requests is still pending; a finished one has already been
		// cleared to null by its handler.
		if (topicDetailApiDataSource != null)
			SavoAPICallManager.getInstance().stopAPI(topicDetailApiDataSource);

		if (topicsApiDataSource != null)
			SavoAPICallManager.getInstance().stopAPI(topicsApiDataSource);
	}

	@Override
	public void onActionPost(String text) {
		// This toast appears before the request starts; the outcome toasts come from
		// AskQuestionResponse.
		Toast.makeText(getActivity(), getResources().getString(R.string.asking_question_toast), Toast.LENGTH_SHORT).show();
		hideKeyboard();
		postQuestion(text);
	}

	@Override
	protected void initialize() {
		// init shows the loading view first; update then replaces it at once if a topic is already
		// known or an error has already been recorded.
		init();
		update();
	}

	private void init() {
		setModalTitle();
		showView(ViewType.LOADING_VIEW);
		spinnerTopics.setAdapter(topicsAdapter);
		questionActionPosterView.setOnActionPostListener(this);
		questionActionPosterView.setHint(getResources().getString(R.string.ask_a_question_edit_text_hint));
		if (textViewAskQuestionByText != null) {
			textViewAskQuestionByText.setText(getResources().getString(R.string.ask_by_label));
		}
		textViewAskQuestionLabel.setText(getResources().getString(R.string.ask_question_topic_label));
		setMaxHeightToQuestionPosterView();
	}

	private void update() {
		// An error takes priority over any topic data, even a preselected topic.
		if (savoError != null) {
			showErrorMessage();
			showView(ViewType.MESSAGE_VIEW);
		} else if (selectedTopic != null && (topicDetailApiDataSource == null || topicsApiDataSource == null)) {
			showView(ViewType.CONTENT_VIEW);
			// Refreshes the spinner with whatever topics are listed so far.
			topicsAdapter.notifyDataSetChanged();
			// The asker shown is always the signed-in user read from local storage, and the date
			// shown is today.
			User userModel = SavoApplication.getInstance().getDaoDataProvider().ReadUserDetails();
			if (textViewAskQuestionBy != null) {
				textViewAskQuestionBy.setText(userModel.DisplayName);
			}
			if (textViewAskQuestionDate != null) {
				Date today = new Date();
				String relativeDateMessage = DateUtils.getDateDispMessage(today, getActivity().getResources().getString(R.string.dateutils_today));
				textViewAskQuestionDate.setText(relativeDateMessage);
			}
			if (imageViewAskQuestionByUserIcon != null) {
				imageViewAskQuestionByUserIcon.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Avatar URL is built from the session token and the user's id at thumbnail size.
				String url = User.getAvatarUrl(SavoApplication.getInstance().getToken(), userModel.Id, UserAvatarType.THUMBNAIL);
				imageViewAskQuestionByUserIcon.loadImageForUrl(url);
			}
		}
	}

	private void showErrorMessage() {
		// NO_PERMISSION_ERROR gets its own title, text and image; OFFLINE_ERROR and every other
		// error use the message view's built-in types.
		if (savoError == SavoError.NO_PERMISSION_ERROR) {
			String title = getResources().getString(R.string.guide_err_title);
			String desc = getResources().getString(R.string.ask_question_permission_message);
			savoMessageView.showMessage(title, desc, R.drawable.questions_blank);
		} else if (savoError == SavoError.OFFLINE_ERROR) {
			savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
		} else {
			savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
		}
	}

	private void setMaxHeightToQuestionPosterView() {
		// Waits for a layout pass, when header and poster heights are known, then removes itself
		// so it runs once; below Jelly Bean the older removal method is called.
		questionActionPosterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				@SuppressWarnings("deprecation")
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				float titleViewHeight = getResources().getDimension(R.dimen.sliding_activity_title_view_height);
				float headerTopHeight = layoutTopHeader.getBottom();
				if (questionActionPosterViewHeight == 0) {
					questionActionPosterViewHeight = questionActionPosterView.getHeight();	
				} 
				// The poster may grow only into the space left under the title bar and header
				// beyond its first height: for a 1920px screen, a 112px title, header bottom at
				// 400 and a 200px poster, the limit is 1920 - 112 - 400 - 200 = 1208px.
				float maxQuestionActionPosterViewHeight = 
						screenHeight - titleViewHeight - headerTopHeight - questionActionPosterViewHeight;
				questionActionPosterView.setMaxHeight((int) maxQuestionActionPosterViewHeight);
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					questionActionPosterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					questionActionPosterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	private void getTopicsFromAPI() {
		// Always restarts from page 1; later pages are requested by the adapter's loadMoreData.
		mPageNumber = 1;
		
		topicsApiDataSource = new TopicsApiDataSource();
		SavoAPICallManager.getInstance().startAPI(topicsApiDataSource);
	}
	
	private void postQuestion(String questionStr) {
		// The analytics hit is sent before the request, whatever its outcome.
		IAnalyticsDataModel analyticsEventModel = 
				AnalyticsDataFactory.createEventHit(
						AnalyticsEventCategory.QUESTION, 
						AnalyticsEventActions.ASK_A_QUESTION, null, 0);
		AnalyticsServiceManager.getInstance().send(analyticsEventModel);
		// The target is the spinner's current item rather than the selectedTopic field, so a topic
		// the user picked is honoured; for Id 42 the path is topics/42/Questions.
		Topics selectedTopic = (Topics) spinnerTopics.getSelectedItem();
		String questionPostUrl = String.format("topics/%d/Questions", selectedTopic.Id);
	    ISavoAPIDataSource askQuestionDataSource = new AskQuestionAPIDataSource(questionStr, questionPostUrl);
		SavoAPICallManager.getInstance().startAPI(askQuestionDataSource);
	}

	private void getTopicDetailsFromApi(int topicId) {
		topicDetailApiDataSource = new TopicDetailApiDataSource(topicId);
		SavoAPICallManager.getInstance().startAPI(topicDetailApiDataSource);
	}

	private void setModalTitle() {
		Activity fa = getActivity();
		// A title view is set only when hosted by SlidingOverlayActivity; tablets centre it
		// vertically only, phones centre it both ways.
		if (fa instanceof SlidingOverlayActivity) {
			TextView titleView = new TextView(getActivity());
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (SavoConf.isDeviceTablet) {
				titleView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				titleView.setGravity(Gravity.CENTER);
			}
			titleView.setTextAppearance(getActivity(), R.style.title_text);
			titleView.setText(R.string.ask_a_question);
			((SlidingOverlayActivity)fa).setTitleView(titleView);	
		}
	}

	private RestClient getTopicDetailsRestClient(int topicId) {
		// For topic id 7 the path is topics/7.
		String restPath = String.format("topics/%d", topicId);
		RestClient client = RestClientFactory.getApiRestClient(restPath);
		return client;
	}

	private RestClient getTopicsRestClient() {
		RestClient client = RestClientFactory.getApiRestClient("users/@me/Topics");
		// The page size of 25 must match the 25 used by the adapter's paging checks.
		client.addParam("count", "25");
		client.addParam("startPage", "" + mPageNumber);
		return client;
	}

	/**
	 * Keeps only topics the user may ask in, in server order, and drops any that Topics.equals
	 * matches to selectedTopic because that one is already listed.
	 */
	private ArrayList<Topics> getTopicsWithAskQuestionPermission(ArrayList<Topics> topics) {
		ArrayList<Topics> topicsWithPermission = new ArrayList<Topics>();
		for (Topics t : topics) {
			if (t.CanAskQuestion && !t.equals(selectedTopic)) {
				topicsWithPermission.add(t);
			}
		}
		return topicsWithPermission;
	}

	//////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// API Data Sources /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	private class AskQuestionAPIDataSource implements ISavoAPIDataSource {

		String questionStr;
        String postUrl;
		public AskQuestionAPIDataSource(String questionStr, String postUrl) {
			super();
			this.questionStr = questionStr;
            this.postUrl = postUrl;
		}

		@Override
		public RestClient getRestClient() {
			// POSTs with the session token; the question text goes as a URL-encoded title
			// parameter, while the body is only the JSON string holding a single space.
			RestClient client = RestClientFactory.getApiRestClient(postUrl, SavoApplication.getInstance().getToken(), RestClient.RequestMethod.POST);
			client.addParam("title", Uri.encode(questionStr));
			String jsonBody = new Gson().toJson(" ");
			client.setBody(jsonBody, "application/json");
			return client;
		}

		@Override
		public Class getResponseClassType() {
			// The response is parsed into a Question, which AskQuestionResponse then receives.
			return Question.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new AskQuestionResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}
	
	private class TopicsApiDataSource implements ISavoAPIDataSource {
		@Override
		public RestClient getRestClient() {
			// mPageNumber is read when the client is built, so this fetches whichever page is
			// current then; here that is page 1.
			return getTopicsRestClient();
		}

		@Override
		public Class getResponseClassType() {
			return TopicResults.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new TopicsListResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}

	private class TopicDetailApiDataSource implements ISavoAPIDataSource {

		private int topicId;

		public TopicDetailApiDataSource(int topicId) {
			this.topicId = topicId;
		}

		@Override
		public RestClient getRestClient() {
			// The response is a single Topics, handed to GetTopicsResponse.
			return getTopicDetailsRestClient(topicId);
		}

		@Override
		public Class getResponseClassType() {
			return Topics.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new GetTopicsResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////// Response handlers//////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	private class AskQuestionResponse implements IProcessResponse<Question> {
		@Override
		public void processResponse(Question result) {
			if (questionActionPosterView != null)
				questionActionPosterView.hideLoading();
			
			// Toasts use the application context, so they can still show after the fragment has
			// detached.
			Context context = SavoApplication.getInstance().getApplicationContext();
			if (result != null) {
				Toast.makeText(context, context.getResources().getString(R.string.asked_question_toast),
						Toast.LENGTH_LONG).show();
				Activity activity = getActivity();
				// On success the created Question goes back to the caller in the activity's own
				// intent under askQuestionResult with RESULT_OK, and the activity closes; a
				// detached fragment skips this.
				if (activity != null) {
					Intent intent = activity.getIntent();
					intent.putExtra("askQuestionResult", result);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			} else {
				// A null result counts as a failure and leaves the screen open so the text can be
				// posted again.
				Toast.makeText(context, context.getResources().getString(R.string.ask_default_error_toast),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void processException(Exception e) {
			// The shared handler is asked first; only when it returns false is the loading state
			// cleared and a toast shown here, with the no-connection text for socket and
			// unknown-host failures.
			if (!SavoExceptionHandler.handleException(e)) {
				if (questionActionPosterView != null)
					questionActionPosterView.hideLoading();
				
				Context context = SavoApplication.getInstance().getApplicationContext();
				String errMsg = context.getResources().getString(R.string.ask_default_error_toast);
				if (e instanceof SocketException || e instanceof UnknownHostException) {
					errMsg = context.getResources().getString(R.string.ask_no_internet_connection_toast);
				}
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPreExecute() {
			
		}
	}
	
	private class TopicsListResponse implements IProcessResponse<TopicResults> {
		@Override
		public void processResponse(TopicResults result) {
			// Cleared first so that update sees the list request as finished.
			topicsApiDataSource = null;		
			// A null result falls back to the current list size as the total.
			mTotalResultsCount = (result != null) ? result.totalResults : listTopics.size();
			
			// An empty or missing first page is recorded as an API error, even when a preselected
			// topic is already listed.
			if (result != null && result.Items != null && result.Items.size() > 0) {
				listTopics.addAll(getTopicsWithAskQuestionPermission(result.Items));
				// When there was no preselected topic, this picks the first topic the user may ask
				// in. If the filter removed everything and no lookup is pending, it reports no permission.
				if (!listTopics.isEmpty()) {
					selectedTopic = listTopics.get(0);
				} else if (topicDetailApiDataSource == null) {
					savoError = SavoError.NO_PERMISSION_ERROR;
				}
			} else {
				savoError = SavoError.API_ERROR;
			}
			update();
		}

		@Override
		public void processException(Exception e) {
			if (!SavoExceptionHandler.handleException(e)) {
				// Same bookkeeping as a response: the field is cleared, the total is pinned to the
				// list size, and the error is API or, for socket and unknown-host failures,
				// offline.
				topicsApiDataSource = null;
				mTotalResultsCount = listTopics.size();
				
				savoError = SavoError.API_ERROR;
				if (e instanceof SocketException || e instanceof UnknownHostException) {
					savoError = SavoError.OFFLINE_ERROR;
				}
				update();
			}
		}

		@Override
		public void onPreExecute() {

		}
	}

	private class GetTopicsResponse implements IProcessResponse<Topics> {
		@Override
		public void processResponse(Topics result) {
			// The looked-up topic goes to index 0 so it is the spinner's default and becomes
			// selectedTopic; a topic the user cannot ask in blocks the screen with
			// NO_PERMISSION_ERROR.
			topicDetailApiDataSource = null;
			if (result != null && result.CanAskQuestion) {
				selectedTopic = result;
				listTopics.add(0, selectedTopic);
			} else {
				savoError = SavoError.NO_PERMISSION_ERROR;
			}
			update();
		}

		@Override
		public void processException(Exception e) {
			// As in TopicsListResponse, state changes and update happen only when the shared
			// handler returned false.
			if (!SavoExceptionHandler.handleException(e)) {
				topicDetailApiDataSource = null;
				savoError = SavoError.API_ERROR;
				if (e instanceof SocketException || e instanceof UnknownHostException) {
					savoError = SavoError.OFFLINE_ERROR;
				}
				update();
			}
		}

		@Override
		public void onPreExecute() {

		}
	}

	private class QuestionTopicsEndlessListAdapter extends EndlessListAdapter {

		public QuestionTopicsEndlessListAdapter(Collection collection) {
			super(collection);
		}

		@Override
		protected void loadMoreData() {
			// Fetches the next page of 25 only while fewer topics have been requested than the
			// server reported in total. Filtered-out topics are never added, so paging counts
			// requested pages rather than the list size.
			if (mPageNumber * 25 < mTotalResultsCount) {
				// Incremented before the request so getTopicsRestClient sends the new page number.
				mPageNumber++;

				ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
					@Override
					public RestClient getRestClient() {
						return getTopicsRestClient();
					}

					@Override
					public Class getResponseClassType() {
						return TopicResults.class;
					}

					@Override
					public IProcessResponse getResponseHandler() {
						return new TopicsResponse();
					}

					@Override
					public boolean returnRawData() {
						return false;
					}
				};
				SavoAPICallManager.getInstance().startAPI(dataSource);
			}
		}

		@Override
		protected View getContentView(int position, View convertView, ViewGroup parent) {
			// Only views tagged ASK_QUE are reused; any other recycled view is replaced by a
			// freshly inflated topic row.
			if (convertView == null || (convertView.getTag() == null || !convertView.getTag().equals("ASK_QUE"))) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_ask_question_topic_item, null, false);
				convertView.setTag("ASK_QUE");
			}
			TextView textViewTopicName = (TextView) convertView.findViewById(R.id.text_view_topic_name);
			// Positions index listTopics directly, the same list the adapter was built over.
			Topics topic = listTopics.get(position);
			textViewTopicName.setText(topic.Name);

			return convertView;
		}

		@Override
		protected Context getContext() {
			return AskQuestionFragment.this.getActivity();
		}

		@Override
		protected boolean canLoadMore() {
			// Uses the same pages-times-25 test as loadMoreData, so loading stops once the
			// requested pages cover the reported total.
			return listTopics == null || mPageNumber * 25 < mTotalResultsCount;
		}

		@Override
		protected int getContentViewType(int position) {
			return 1;
		}

		@Override
		protected int getContentViewTypeCount() {
			return 0;
		}

		private class TopicsResponse implements IProcessResponse<TopicResults> {
			@Override
			public void processResponse(TopicResults result) {
				// Items is null-checked here, as in TopicsListResponse.
				if (result != null && result.Items != null && result.Items.size() > 0) {
					// The total is refreshed from each non-empty page; an empty page leaves the
					// total and the list unchanged.
					mTotalResultsCount = result.totalResults;

					listTopics.addAll(getTopicsWithAskQuestionPermission(result.Items));
				}
				// The adapter is notified even when the page added nothing.
				topicsAdapter.notifyDataSetChanged();
			}

			@Override
			public void processException(Exception e) {
				// A failed page steps the page number back, so the next load asks for it again.
				mPageNumber--;
				SavoExceptionHandler.handleException(e);
			}

			@Override
			public void onPreExecute() {

			}
		}
	}
}
