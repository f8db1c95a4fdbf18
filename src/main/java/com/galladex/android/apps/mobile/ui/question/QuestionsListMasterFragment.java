/*
 * Shows a scrolling list of questions for one topic, or for the user's own asked (id -1) or
 * replied (id -2) questions. onCreate reads the topic from the fragment arguments and starts the
 * first questions request; for a real topic id it also fetches the topic's name and ask
 * permission. Inner response handlers fill the shared mCollection and mTotalResults, then call
 * update, which picks the loading, message or content view. loadMoreItems appends later pages
 * while fewer items are loaded than the server reported. Results from the ask and reply screens
 * patch the list in place, and on tablets the list is wrapped in a layout with a back button.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galladex.android.apps.mobile.R;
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
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.QuestionsResult;
import com.galladex.android.apps.mobile.model.Topics;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.ActivityBundleFactory;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterEndlessListFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The Questions list fragment.
 */

public class QuestionsListMasterFragment extends MasterEndlessListFragment<ISavoItem> implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Argument key; when its boolean is true the tablet back button is hidden and the fetched
     * topic name becomes the parent's action bar title.
     */
    public static final String IS_FROM_DEEPLINK = "isFromDeepLink";
    /**
     * The back button.
     */
    private Button mButtonBack;
    /**
     * The Total results.
     */
    private int mTotalResults;
    /**
     * The Savo error.
     */
    private SavoError savoError;
    /**
     * The Token.
     */
    private String mToken;
    /**
     * Data source for the questions request.
     */
    private ISavoAPIDataSource questionsApiDataSource;
    /**
     * Pending topic-details request; it stays set until its handler finishes, so onDestroy only
     * stops a request still in flight.
     */
    private ISavoAPIDataSource topicApiDataSource;
    /**
     * Variable to store the page number for pagination
     */
    private int mPageNumber;

    /**
     * The Topic.
     */
    private Topics topic;

    /**
     * Set only from the arguments in onCreate, so it must be read after onCreate, as onCreateView
     * and the topic handler do.
     */
    private Boolean isFromDeeplink = false;




    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = SavoApplication.getInstance().getToken();
        // The response handlers replace or append to this list, and update and the paging checks
        // read its size.
        mCollection = new ArrayList<>();
        // Pages are 1-based; loadMoreItems increments before requesting, so the first paging call
        // asks for page 2.
        mPageNumber = 1;
        final Bundle intentBundle = getArguments();
        // Arguments are required because the topic decides which endpoint is called.
        if (intentBundle == null) {
            throw new IllegalArgumentException("Intent does not contain any bundle data with key");
        }

        Serializable serializable;
        // A full Topics object wins over a bare id; its flags are used as given, so no
        // topic-details request is made.
        if (intentBundle.containsKey("selectedTopic") && (serializable = intentBundle.getSerializable("selectedTopic")) != null && serializable instanceof Topics) {
            topic = (Topics) serializable;
            loadQuestionsListFromApi();
        } else if (intentBundle.containsKey("selected_topic_id") && (topic = new Topics()) != null && (topic.Id = intentBundle.getInt("selected_topic_id", Integer.MIN_VALUE)) != Integer.MIN_VALUE) {
            // Non-negative ids are real topics whose name and CanAskQuestion come from the server;
            // negative ids are the personal lists, where asking is enabled directly.
            if (topic.Id >= 0) {
                getTopicsFromApi();
            } else {
                topic.CanAskQuestion = true;
            }
            // The questions request starts alongside the topic request and does not wait for it.
            loadQuestionsListFromApi();
        } else {
            throw new IllegalArgumentException("Invalid bundle data.");
        }
        if (intentBundle.containsKey(IS_FROM_DEEPLINK))
            if (intentBundle.getBoolean(IS_FROM_DEEPLINK))
                isFromDeeplink = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The device type comes from a resource string, so resource qualifiers decide whether the
        // tablet layout is used.
        if (getResources().getString(R.string.device_type).equals(getResources().getString(R.string.tablet))) {
            View detailView = inflater.inflate(R.layout.fragment_questions_list_master, null);
            detailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LinearLayout) detailView.findViewById(R.id.layoutQuestionsList)).addView(view);
            mButtonBack = (Button) detailView.findViewById(R.id.buttonBack);
            mButtonBack.setOnClickListener(this);
            if (isFromDeeplink) {
                mButtonBack.setVisibility(View.GONE);
            }

            return detailView;
        }
        return view;

    }

    /**
     * Initializes the view and populates it.
     */
    @Override
    protected void initialize() {
        // The click listener and loading view are set before populate, which may switch straight
        // to content or message views.
        initView();
        populate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Handlers null these fields when done, so only requests still running are stopped here.
        if (questionsApiDataSource != null)
            SavoAPICallManager.getInstance().stopAPI(questionsApiDataSource);
        if (topicApiDataSource != null)
            SavoAPICallManager.getInstance().stopAPI(topicApiDataSource);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The questions menu is inflated only while SavoConf.IS_DRAWER_OPEN is false.
        if (!SavoConf.IS_DRAWER_OPEN) {
            inflater.inflate(R.menu.menu_questions, menu);
            SavoPreferences savoPreferences = new SavoPreferences(getActivity());
            // In demo mode the ask item stays visible but disabled.
            if (savoPreferences.getDemoStatus()) {
                MenuItem item = menu.findItem(R.id.menu_ask_questions);
                item.setEnabled(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is kept for any item not matched below.
        boolean ret = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_ask_questions:
                askQuestion();
                ret = true;
                break;
            case R.id.menu_help:
                showHelpScreen();
                ret = true;
                break;
            case R.id.menu_app_info:
                showApplicationInfo();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every tap sends a QUESTION / VIEWED_ASSET analytics event before the selection is
        // handled.
        IAnalyticsDataModel analyticsEventHit = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.QUESTION, AnalyticsEventActions.VIEWED_ASSET, null, 0L);
        AnalyticsServiceManager.getInstance().send(analyticsEventHit);
        // On tablets the row is marked selected and activated so it stays highlighted beside the
        // detail pane.
        if (getResources().getString(R.string.device_type).equals(getResources().getString(R.string.tablet))) {
            view.setSelected(true);
            view.setActivated(true);
        }

        // Rows are cast to Question and handed to the listener, which shows the detail.
        Question question = (Question) parent.getItemAtPosition(position);
        if (itemSelectListener != null) {
            itemSelectListener.onMasterItemSelected(question);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == ActivityConstants.REQUEST_CODE_REPLY_TO_QUESTION) {
                Serializable serializable = data.getSerializableExtra("replyToQuestionResult");
                if (serializable != null && serializable instanceof Question) {
                    Question updatedQuestion = (Question) serializable;
                    // indexOf uses Question.equals to find the stale copy; the returned question
                    // replaces it in place and the total is unchanged.
                    int questionIndex = ((ArrayList<ISavoItem>) mCollection).indexOf(updatedQuestion);
                    if (questionIndex != -1) {
                        ((ArrayList<ISavoItem>) mCollection).set(questionIndex, updatedQuestion);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == ActivityConstants.REQUEST_CODE_ASK_QUESTION) {
                Serializable serializable = data.getSerializableExtra("askQuestionResult");
                if (serializable != null && serializable instanceof Question) {
                    Question question = (Question) serializable;
                    // A new question is prepended only on the asked list (-1) or when it matches
                    // this topic; e.g. asked in topic 7 while viewing topic 7, it lands at index 0
                    // and the count goes from 24 to 25.
                    if (topic.Id == -1 || topic.Id == question.Topic.Id) {
                        ((ArrayList<ISavoItem>) mCollection).add(0, question);
                        mTotalResults++;
                        update();
                    }
                }
            }
        }
    }

    @Override
    protected void loadMoreItems() {
        // E.g. 25 loaded of 60 reported, so page 2 is requested; once 60 are loaded, nothing is
        // sent.
        if (mCollection.size() < mTotalResults) {
            mPageNumber++;
            // Uses the same endpoint builder as the first load but with QuestionsPagingTask, which
            // appends rather than replaces; it is not stored in a field, so onDestroy does not
            // stop it.
            ISavoAPIDataSource questionPagingApiDataSource = new ISavoAPIDataSource() {
                @Override
                public RestClient getRestClient() {
                    return getMyQuestionsClient();
                }

                @Override
                public boolean returnRawData() {
                    return false;
                }

                @Override
                public Class getResponseClassType() {
                    return QuestionsResult.class;
                }

                @Override
                public IProcessResponse getResponseHandler() {
                    return new QuestionsPagingTask();
                }
            };
            SavoAPICallManager.getInstance().startAPI(questionPagingApiDataSource);
        }
    }

    @Override
    protected int getContentViewTypeForList(int position) {
        // Every row uses the same single view type.
        return 1;
    }

    @Override
    protected int getContentViewTypeCountForList() {
        return 1;
    }

    @Override
    protected View getContentViewForItem(int position, View convertView, ViewGroup parent) {
        // Row positions map straight to collection indexes, so the list holds only Question items.
        Question questionObj = (Question) ((ArrayList<ISavoItem>) mCollection).get(position);
        AbstractListItem listItem = (AbstractListItem) convertView;
        // Recycled rows are reused as they are; new rows come from the factory, and both are
        // configured with the current question.
        if (listItem == null) {
            listItem = SavoListItemFactory.getListItemForType(questionObj, getCurrentActivity());
        }
        listItem.configureForItem(questionObj, SlideOutMenuItemType.QUESTIONS);
        return listItem;
    }

    @Override
    protected View getListHeaderView() {
        return null;
    }

    @Override
    protected boolean canLoadMoreData() {
        // Also true when the collection is null, so more data is reported as loadable before it
        // exists.
        return (mCollection == null || mCollection.size() < mTotalResults);
    }

    @Override
    public void onClick(View v) {
        // The back button reports a null selection to the listener.
        if (itemSelectListener != null) {
            itemSelectListener.onMasterItemSelected(null);
        }
    }

    /**
     * Init view.
     */
    private void initView() {
        masterListView.setOnItemClickListener(this);
        showView(MasterFragment.MasterViewType.MASTER_LOADING_VIEW);
    }

    /**
     * Associate controls with data.
     */
    private void populate() {
        // While the first request is pending, the loading view stays and QuestionsTask calls
        // update on completion.
        if (questionsApiDataSource == null) {
            update();
        }
    }

    /**
     * Update function.
     */
    private void update() {
        Resources resources = getResources();
        int totalResults = mTotalResults;

        // The count text uses the server's total, not the number loaded so far; e.g. 25 loaded of
        // 60 shows the plural for 60.
        setItemCountText(resources.getQuantityString(R.plurals.questionItemsCount, totalResults, totalResults));
        // Rebuilding the menu applies the drawer and demo checks in onCreateOptionsMenu again.
        getActivity().invalidateOptionsMenu();
        listAdapter.notifyDataSetChanged();

        // An empty list shows the error message if a request failed, otherwise the blank-state
        // message.
        if (mCollection.isEmpty()) {
            if (savoError != null) {
                showErrorMessage();
            } else {
                savoMessageView.showMessage(getResources().getString(R.string.question_items_blank_title), null, R.drawable.questions_blank);
            }
            showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
        } else {
            showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
        }
    }

    private void showErrorMessage() {
        // Offline errors get their own message; every other error shows the generic one.
        if (savoError == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    /**
     * Create the async task for fetching the topic information.
     */
    private void getTopicsFromApi() {
        topicApiDataSource = new TopicsAPiDataSource();
        SavoAPICallManager.getInstance().startAPI(topicApiDataSource);
    }

    private RestClient getTopicsRestClient() {
        // The topic path is built from the numeric id, e.g. topics/12.
        RestClient restClient = RestClientFactory.getApiRestClient(String.format("topics/%d", topic.Id));
        return restClient;
    }

    /**
     * Create the async task for fetching the questions and start it.
     */
    private void loadQuestionsListFromApi() {
        // A non-null questionsApiDataSource marks the first load as pending, which populate
        // checks.
        questionsApiDataSource = new QuestionsApiDataSource();
        SavoAPICallManager.getInstance().startAPI(questionsApiDataSource);
    }

    /**
     * Builds the REST client for the questions request.
     *
     * @return the rest client
     */
    private RestClient getMyQuestionsClient() {
        RestClient restClient;
        // The -1 and -2 personal lists fetch up to 2000 items in one page, while real topics page
        // by 25; e.g. topic 12 on page 3 calls topics/12/Questions with count 25 and startPage 3.
        switch (topic.Id) {
            case -1:
                restClient = RestClientFactory.getApiRestClient("users/@me/Questions");
                restClient.addParam("count", "2000");
                break;
            case -2:
                restClient = RestClientFactory.getApiRestClient("Users/@me/QuestionsReplied");
                restClient.addParam("count", "2000");
                break;
            default:
                restClient = RestClientFactory.getApiRestClient(String.format("topics/%d/Questions", topic.Id));
                restClient.addParam("count", "25");
                break;
        }
        // startPage follows mPageNumber, so the same builder serves both the first load and
        // paging.
        restClient.addParam("startPage", String.valueOf(mPageNumber));

        return restClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return getResources().getString(R.string.questionsMenuTitle);
    }

    /**
     * Creates an activity to send a question.
     */
    private void askQuestion() {
        Integer topicId = null;
        Topics topicObj = null;
        // The topic is passed only when it is a real topic that allows asking; otherwise both id
        // and object go as null.
        if (topic.CanAskQuestion && topic.Id >= 0) {
            topicId = topic.Id;
            topicObj = topic;
        }
        Intent intent = new Intent(getActivity(), SlidingOverlayActivity.class);
        Bundle bundle = ActivityBundleFactory.getBundle(topicId, topicObj, ActivityBundleFactory.ActionType.ASK_QUESTION);
        intent.putExtra("slidingOverlayActivityBundle", bundle);
        // The request code matches the onActivityResult branch that prepends the new question.
        getParentFragment().startActivityForResult(intent, ActivityConstants.REQUEST_CODE_ASK_QUESTION);
        getCurrentActivity().overridePendingTransition(0, 0);
    }

    /**
     * Creates an activity to load the information about the app.
     */
    private void showApplicationInfo() {
        Intent intent = new Intent(getActivity(), SlidingOverlayActivity.class);
        Bundle bundle = new Bundle();
        // The overlay activity receives the fragment class to host through this bundle.
        bundle.putSerializable("fragmentClassName", AppInfoFragment.class);
        intent.putExtra("slidingOverlayActivityBundle", bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Creates an activity HelpScreenActivity to display help screen for questions
     */
    private void showHelpScreen() {
        Intent intent = new Intent(getActivity(), HelpScreenActivity.class);
        // The type extra selects the questions help content.
        intent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE, HelpScreenType.HELP_SCREEN_TYPE_QUESTIONS);
        startActivity(intent);
    }

    /**
     * The type Topics Api data source.
     */
    private class TopicsAPiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            return getTopicsRestClient();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }

        @Override
        public Class getResponseClassType() {
            // Topic responses are parsed as Topics and passed to GetTopicsResponse.
            return Topics.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new GetTopicsResponse();
        }
    }


    /**
     * The type Questions Api data source.
     */
    private class QuestionsApiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            return getMyQuestionsClient();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }

        @Override
        public Class getResponseClassType() {
            // The first load and paging both parse QuestionsResult; only the handler differs.
            return QuestionsResult.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new QuestionsTask();
        }
    }

    /**
     * The type Questions task.
     */
    private class QuestionsTask implements IProcessResponse<QuestionsResult> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void processResponse(QuestionsResult result) {
            // A null Items leaves the list and total unchanged, but update still runs and leaves
            // the loading view.
            if (result.Items != null) {
                mCollection.clear();
                mCollection.addAll(result.Items);
                // The total is taken only together with items, so count and list come from the
                // same response.
                mTotalResults = result.totalResults;
            }
            update();
            // Clearing the field marks the first load done for populate and onDestroy.
            questionsApiDataSource = null;
        }

        @Override
        public void processException(Exception exc) {
            // If the shared handler returns true, this handler changes no state.
            if (!SavoExceptionHandler.handleException(exc)) {
                savoError = SavoError.API_ERROR;
                // Socket and unknown-host failures are reported as offline; any other unhandled
                // failure is an API error.
                if (exc instanceof SocketException || exc instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }
                // update needs an attached activity, so a detached fragment only records the
                // error.
                if (getActivity() != null) {
                    update();
                }
                questionsApiDataSource = null;
            }
        }
    }

    /**
     * The type Get Questions paging response.
     */
    private class QuestionsPagingTask implements IProcessResponse<QuestionsResult> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void processResponse(QuestionsResult result) {
            if (result.Items != null) {
                // Pages are appended without touching mTotalResults, so the loadMoreItems check
                // compares against the first response's total.
                mCollection.addAll(result.Items);
            }
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void processException(Exception exc) {
            // Paging failures leave the list unchanged, and the page number steps back so the
            // same page is requested on the next load.
            mPageNumber--;
            SavoExceptionHandler.handleException(exc);
        }
    }

    /**
     * The type Get Topics Api response.
     */
    private class GetTopicsResponse implements IProcessResponse<Topics> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void processResponse(Topics result) {
            if (result != null) {
                // Only the name and ask flag are copied, so the id set in onCreate is kept.
                topic.CanAskQuestion = result.CanAskQuestion;
                topic.Name = result.Name;
                //update title if is from deep link
                if (isFromDeeplink) {
                    // Assumes the parent is a QuestionMasterDetailFragment when entered by deep
                    // link.
                    QuestionMasterDetailFragment detailFragment = (QuestionMasterDetailFragment) getParentFragment();
                    detailFragment.setActionBarCustomTitleAndSubtitle(topic.Name, null);

                }

            } else {
                // A null topic is treated as an API error; update shows it only if the list is
                // still empty.
                savoError = SavoError.API_ERROR;
                update();
            }
            topicApiDataSource = null;
        }

        @Override
        public void processException(Exception exc) {
            // Same error mapping as QuestionsTask; if the shared handler returns true, the field
            // stays set.
            if (!SavoExceptionHandler.handleException(exc)) {
                savoError = SavoError.API_ERROR;
                if (exc instanceof SocketException || exc instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }
                if (getActivity() != null) {
                    update();
                }
                topicApiDataSource = null;
            }
        }
    }


}
