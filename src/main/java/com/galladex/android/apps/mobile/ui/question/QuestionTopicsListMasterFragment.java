/*
 * Shows a paged list of question topics with a header holding two personal entries, "asked" and
 * "replied", each with a question count. onCreate starts three requests through the shared
 * SavoAPICallManager: one for the first topics page and one for each personal count. Each response
 * handler stores its result in the fragment's fields and then clears its data-source field.
 * populate uses those cleared fields to tell which results landed before the views were ready.
 * Later pages come from loadMoreItems, which asks for the next page and appends it to mCollection,
 * and onDestroy stops any of the three requests still running.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.TopicResults;
import com.galladex.android.apps.mobile.model.Topics;
import com.galladex.android.apps.mobile.model.request.MyQuestionCount;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.ActivityBundleFactory;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterEndlessListFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class QuestionTopicsListMasterFragment extends MasterEndlessListFragment<ISavoItem> implements AdapterView.OnItemClickListener {
	/**
	 * Built in getListHeaderView; it stays null until then, so count updates that arrive earlier
	 * only change the fields.
	 */
	private MyQuestionTopicsViewHeader mMyQuestionTopicsViewHeader;
	/**
	 * Two entries in fixed order: index 0 holds the asked count (Id -1) and index 1 the replied
	 * count (Id -2).
	 */
	private ArrayList<Topics> mMyQuestionTopicsList;

	/**
	 * Total reported by the first topics response. It is 0 until then, so canLoadMoreData returns
	 * false before the first page arrives.
	 */
	private int mTotalResultsCount;
	/**
	 * 1-based page index that getTopicsRestClient reads when a request is built.
	 */
	private int mPageNumber;
	private int mMyQuestionRepliedCount;
	private int mMyQuestionAskedCount;
	/**
	 * Set only when the first topics request fails. update then shows an error message instead of
	 * the blank-list message.
	 */
	private SavoError savoError;

	/**
	 * Non-null while the first topics request is running. Its handler sets it back to null.
	 */
	private ISavoAPIDataSource topicsListApiDataSource;
	private ISavoAPIDataSource questionsAskedByMeCountApiDataSource;
	private ISavoAPIDataSource questionsRepliedByMeCountApiDataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list must exist before any response handler clears it or appends to it.
		mCollection = new ArrayList<ISavoItem>();
		mPageNumber = 1;
		// -1 until the counts arrive from the API
		mMyQuestionAskedCount = -1;
		mMyQuestionRepliedCount = -1;
		// The header list has to be built before getListHeaderView hands it to the header view. It
		// starts with both counts at -1.
		initMyQuestionTopics();
		getQuestionsAskedCountFromApi();
		getQuestionsRepliedCountFromApi();
		getTopicsFromApi();
	}

	@Override
	protected void initialize() {
		initView();
		populate();
	}

	@Override
	public void onDestroy() {
		// Each field is still non-null only while its request is running, so only unfinished calls
		// are stopped.
		if (topicsListApiDataSource != null) {
			SavoAPICallManager.getInstance().stopAPI(topicsListApiDataSource);
		}
		if (questionsAskedByMeCountApiDataSource != null) {
			SavoAPICallManager.getInstance().stopAPI(questionsAskedByMeCountApiDataSource);
		}
		if (questionsRepliedByMeCountApiDataSource != null) {
			SavoAPICallManager.getInstance().stopAPI(questionsRepliedByMeCountApiDataSource);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The questions menu is only added while the drawer is closed. In demo mode its ask item
		// is disabled.
		if (!SavoConf.IS_DRAWER_OPEN) {
			inflater.inflate(R.menu.menu_questions, menu);
			SavoPreferences savoPreferences = new SavoPreferences(getActivity());
			if (savoPreferences.getDemoStatus()) {
				MenuItem askQuestionItem = menu.findItem(R.id.menu_ask_questions);
				askQuestionItem.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass always sees the item first. Its answer is returned only for ids this
		// switch does not handle.
		boolean handledBySuper = super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_help:
				showHelpScreen();
				break;

			case R.id.menu_app_info:
				showApplicationInfo();
				break;

			case R.id.menu_ask_questions:
				Intent intent = new Intent(getActivity(), SlidingOverlayActivity.class);
				intent.putExtra("slidingOverlayActivityBundle", ActivityBundleFactory.getBundle(null, null, ActivityBundleFactory.ActionType.ASK_QUESTION));
				// Started from the parent fragment, so the result with REQUEST_CODE_ASK_QUESTION
				// reaches the parent first. The zero transition turns off the overlay's animation.
				getParentFragment().startActivityForResult(intent, ActivityConstants.REQUEST_CODE_ASK_QUESTION);
				getActivity().overridePendingTransition(0, 0);
				break;

			default:
				return handledBySuper;
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data && Activity.RESULT_OK == resultCode && requestCode == ActivityConstants.REQUEST_CODE_ASK_QUESTION) {
			Serializable extra = data.getSerializableExtra("askQuestionResult");
			if (extra != null && (extra instanceof Question)) {
				final Question question = (Question) extra;
				// Finds the asked question's topic through Topics equality. The list copy is
				// replaced only when its question count differs, which avoids a redundant adapter
				// refresh.
				int indexOf = ((ArrayList) mCollection).indexOf(question.Topic);
				if (indexOf != -1) {
					Topics topic = (Topics) ((ArrayList) mCollection).get(indexOf);
					if (question.Topic.QuestionsCount != topic.QuestionsCount) {
						((ArrayList) mCollection).set(indexOf, question.Topic);
						listAdapter.notifyDataSetChanged();
					}
				}
				// Only the Id -1 entry matches. That is the "asked" topic, so both its count and
				// mMyQuestionAskedCount go up by one. For example, 4 becomes 5.
				for (Topics myQuestionsTopic : mMyQuestionTopicsList) {
					if (myQuestionsTopic.Id == -1) {
						myQuestionsTopic.QuestionsCount++;
						mMyQuestionAskedCount++;
						updateQuestionsAskedCount();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getTag() == "") {
			return;
		}
		// Clicks from both the list and the header reach this listener. Either way the item is
		// cast to Topics and sent to the master-detail listener.
		Topics selectedTopic = (Topics) parent.getItemAtPosition(position);
		if (itemSelectListener != null) {
			itemSelectListener.onMasterItemSelected(selectedTopic);
		}
	}

	@Override
	protected View getListHeaderView() {
		// The header gets the same list object that the update methods later change, so it only
		// needs a refresh call, not a new list.
		mMyQuestionTopicsViewHeader = (MyQuestionTopicsViewHeader) View.inflate(getActivity(), R.layout.view_my_question_topic_header, null);
		mMyQuestionTopicsViewHeader.setMyQuestionTopics(mMyQuestionTopicsList);
		mMyQuestionTopicsViewHeader.setOnItemClickListener(this);
		return mMyQuestionTopicsViewHeader;
	}

	@Override
	protected boolean canLoadMoreData() {
		// With 25 items loaded and a total of 60, this returns true and paging goes on. Once 60
		// are loaded it returns false.
		return mCollection == null || mCollection.size() < mTotalResultsCount;
	}

	@Override
	protected void loadMoreItems() {
		// The page number goes up before the request is built, because getTopicsRestClient reads
		// it. After page 1, the next call asks for page 2.
		if (mCollection.size() < mTotalResultsCount) {
			mPageNumber++;
			// The request is kept in a local variable rather than the field, so populate and
			// onDestroy do not track paging requests. Its TopicsResponse handler appends results
			// instead of replacing them.
			ISavoAPIDataSource topicsListApiDataSource = new ISavoAPIDataSource() {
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
			SavoAPICallManager.getInstance().startAPI(topicsListApiDataSource);
		}
	}

	@Override
	protected int getContentViewTypeCountForList() {
		return 1;
	}

	@Override
	protected int getContentViewTypeForList(int pos) {
		return 1;
	}

	@Override
	protected View getContentViewForItem(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_question_topic_item, masterListView, false);
		}
		Topics topics = (Topics) ((ArrayList) mCollection).get(pos);
		TextView topicTextView = (TextView) convertView.findViewById(R.id.textViewTopicName);
		topicTextView.setText(String.format("%s (%d)", topics.Name, topics.QuestionsCount));
		return convertView;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.question_topics);
	}

	private void initView() {
		// The item count row and its separator are hidden, and the loading view shows until update
		// picks the content or message view.
		itemCountTextView.setVisibility(View.GONE);
		itemCountSeparatorView.setVisibility(View.GONE);
		masterListView.setOnItemClickListener(this);
		showView(MasterFragment.MasterViewType.MASTER_LOADING_VIEW);
	}

	/**
	 * Each null data-source field means that response was handled before the views existed, so its
	 * result is applied here. If a request is still running, its handler applies the result when
	 * it arrives.
	 */
	private void populate() {
		if (questionsAskedByMeCountApiDataSource == null) {
			updateQuestionsAskedCount();
		}
		if (questionsRepliedByMeCountApiDataSource == null) {
			updateQuestionsRepliedCount();
		}
		if (topicsListApiDataSource == null) {
			update();
		}
	}

	private void initMyQuestionTopics() {
		mMyQuestionTopicsList = new ArrayList<Topics>(2);
		Topics myQuestionsTopic = new Topics();
		myQuestionsTopic.Name = getResources().getString(R.string.questions_Ive_asked);
		myQuestionsTopic.CanAskQuestion = true;
		// Copies the current count, -1 at this point, which stays in place until the count
		// response replaces it.
		myQuestionsTopic.QuestionsCount = mMyQuestionAskedCount;
		myQuestionsTopic.Id = -1;
		mMyQuestionTopicsList.add(myQuestionsTopic);

		myQuestionsTopic = new Topics();
		myQuestionsTopic.Name = getResources().getString(R.string.questions_Ive_replied);
		myQuestionsTopic.CanAskQuestion = true;
		myQuestionsTopic.QuestionsCount = mMyQuestionRepliedCount;
		myQuestionsTopic.Id = -2;
		mMyQuestionTopicsList.add(myQuestionsTopic);
	}

	/**
	 * An empty list shows either the error message or the blank-topics message. Any items at all
	 * show the content view.
	 */
	private void update() {
		listAdapter.notifyDataSetChanged();
		if (mCollection.isEmpty()) {
			if (savoError != null) {
				showErrorMessage();
			} else {
				savoMessageView.showMessage(getResources().getString(R.string.question_topic_items_blank_title), null, R.drawable.questions_blank);
			}
			showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
		} else {
			showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
		}
	}

	private void showErrorMessage() {
		// Socket and unknown-host failures are stored as OFFLINE_ERROR. Every other unhandled
		// failure shows the generic error.
		if (savoError == SavoError.OFFLINE_ERROR) {
			savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
		} else {
			savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
		}
	}

	private void updateQuestionsAskedCount() {
		// The header view does not exist yet before getListHeaderView runs. In that case the count
		// stays in the field until populate applies it.
		if (mMyQuestionTopicsViewHeader != null) {
			mMyQuestionTopicsList.get(0).QuestionsCount = mMyQuestionAskedCount;
			mMyQuestionTopicsViewHeader.updateMyQuestionTopics();
		}
	}

	private void updateQuestionsRepliedCount() {
		if (mMyQuestionTopicsViewHeader != null) {
			mMyQuestionTopicsList.get(1).QuestionsCount = mMyQuestionRepliedCount;
			mMyQuestionTopicsViewHeader.updateMyQuestionTopics();
		}
	}

	private void getTopicsFromApi() {
		topicsListApiDataSource = new TopicsListApiDataSource();
		SavoAPICallManager.getInstance().startAPI(topicsListApiDataSource);
	}

	private RestClient getTopicsRestClient() {
		// Each page holds up to 25 topics, and startPage is the current mPageNumber, so page 3
		// covers items 51–75.
		RestClient restClient = RestClientFactory.getApiRestClient("users/@me/Topics");
		restClient.addParam("startPage", "" + mPageNumber);
		restClient.addParam("count", "25");
		return restClient;
	}

	private void getQuestionsAskedCountFromApi() {
		questionsAskedByMeCountApiDataSource = new QuestionsAskedByCountApiDataSource();
		SavoAPICallManager.getInstance().startAPI(questionsAskedByMeCountApiDataSource);
	}

	private void getQuestionsRepliedCountFromApi() {
		questionsRepliedByMeCountApiDataSource = new QuestionsRepliedByMeApiDataSource();
		SavoAPICallManager.getInstance().startAPI(questionsRepliedByMeCountApiDataSource);
	}

	private void showApplicationInfo() {
		Intent intent = new Intent(getActivity(), SlidingOverlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fragmentClassName", AppInfoFragment.class);
		intent.putExtra("slidingOverlayActivityBundle", bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	private void showHelpScreen() {
		Intent helpIntent = new Intent(getActivity(), HelpScreenActivity.class);
		helpIntent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE, HelpScreenType.HELP_SCREEN_TYPE_QUESTIONS);
		startActivity(helpIntent);
	}

	/**
	 * Handles the first topics page. It replaces the list contents and stores the total that
	 * paging uses.
	 */
	private class GetQuestionTopicsResponse implements IProcessResponse<TopicResults> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void processResponse(TopicResults topicResults) {
			// When Items is null the list and total stay as they are, but update still runs, so an
			// empty list shows the blank message.
			if (topicResults.Items != null) {
				mTotalResultsCount = topicResults.totalResults;
				mCollection.clear();
				((ArrayList) mCollection).addAll(topicResults.Items);
			}
			QuestionTopicsListMasterFragment.this.update();
			// Clearing the field tells populate and onDestroy that this request is finished.
			QuestionTopicsListMasterFragment.this.topicsListApiDataSource = null;
		}

		@Override
		public void processException(Exception e) {
			// When the shared handler takes the exception, this method returns early, leaving the
			// field set and skipping the error view.
			if (SavoExceptionHandler.handleException(e)) {
				// Exception Handled by Exception Manager.
				return;
			}
			SavoError savoError = e instanceof SocketException || e instanceof UnknownHostException ? SavoError.OFFLINE_ERROR : SavoError.API_ERROR;
			QuestionTopicsListMasterFragment.this.savoError = savoError;
			// update needs resources and views, so it is skipped once the fragment is detached.
			// The field is cleared either way.
			if (getActivity() != null) {
				QuestionTopicsListMasterFragment.this.update();
			}
			QuestionTopicsListMasterFragment.this.topicsListApiDataSource = null;
		}
	}

	private class GetQuestionsAskedCountResponse implements IProcessResponse<MyQuestionCount> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void processResponse(MyQuestionCount myQuestionCount) {
			// Stores the count first, so populate can still apply it if the header is not built
			// yet.
			mMyQuestionAskedCount = myQuestionCount.getIntValue();
			QuestionTopicsListMasterFragment.this.updateQuestionsAskedCount();
			QuestionTopicsListMasterFragment.this.questionsAskedByMeCountApiDataSource = null;
		}

		@Override
		public void processException(Exception e) {
			if (SavoExceptionHandler.handleException(e)) {
				return;
			}
			// On an unhandled failure the asked count stays at -1.
			QuestionTopicsListMasterFragment.this.questionsAskedByMeCountApiDataSource = null;
		}
	}

	private class GetQuestionsRepliedCountResponse implements IProcessResponse<MyQuestionCount> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void processResponse(MyQuestionCount myQuestionCount) {
			mMyQuestionRepliedCount = myQuestionCount.getIntValue();
			QuestionTopicsListMasterFragment.this.updateQuestionsRepliedCount();
			QuestionTopicsListMasterFragment.this.questionsRepliedByMeCountApiDataSource = null;
		}

		@Override
		public void processException(Exception e) {
			if (SavoExceptionHandler.handleException(e)) {
				return;
			}
			// On an unhandled failure the replied count stays at -1.
			QuestionTopicsListMasterFragment.this.questionsRepliedByMeCountApiDataSource = null;
		}
	}

	/**
	 * Handles pages after the first. It appends without changing mTotalResultsCount, so the total
	 * always comes from the first response.
	 */
	private class TopicsResponse implements IProcessResponse<TopicResults> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void processResponse(TopicResults topicResults) {
			if (topicResults.Items != null) {
				((ArrayList) mCollection).addAll(topicResults.Items);
			}
			// Only the adapter is refreshed. Whichever view update chose earlier stays on screen.
			QuestionTopicsListMasterFragment.this.listAdapter.notifyDataSetChanged();
		}

		@Override
		public void processException(Exception e) {
			// Paging failures are passed to the handler and not shown in the list.
			// The page number goes back so the same page is requested on the next load.
			mPageNumber--;
			SavoExceptionHandler.handleException(e);
		}
	}

	/**
	 * Fetches the number of questions the user has replied to. Its handler writes header entry 1.
	 */
	private class QuestionsRepliedByMeApiDataSource implements ISavoAPIDataSource {
		@Override
		public RestClient getRestClient() {
			return RestClientFactory.getApiRestClient("users/@me/QuestionsRepliedCount");
		}

		@Override
		public Class getResponseClassType() {
			return MyQuestionCount.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new GetQuestionsRepliedCountResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}


	/**
	 * Fetches the number of questions the user has asked. Its handler writes header entry 0.
	 */
	private class QuestionsAskedByCountApiDataSource implements ISavoAPIDataSource {
		@Override
		public RestClient getRestClient() {
			return RestClientFactory.getApiRestClient("users/@me/QuestionsCount");
		}

		@Override
		public Class getResponseClassType() {
			return MyQuestionCount.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new GetQuestionsAskedCountResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}

	/**
	 * First-page topics request. GetQuestionTopicsResponse replaces the list, unlike the appending
	 * handler used for later pages.
	 */
	private class TopicsListApiDataSource implements ISavoAPIDataSource {
		@Override
		public RestClient getRestClient() {
			// The client is built when the manager asks for it, so it uses the mPageNumber current
			// at that moment.
			return getTopicsRestClient();
		}

		@Override
		public Class getResponseClassType() {
			return TopicResults.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new GetQuestionTopicsResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}
}
