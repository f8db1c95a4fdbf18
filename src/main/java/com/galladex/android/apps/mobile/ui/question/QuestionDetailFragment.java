/*
 * Shows one question, with its list of replies, as a detail screen. It is created either with a
 * whole Question or with only an id. With only an id it fetches the question details, and in both
 * cases it fetches the first page of replies. The two data-source fields mark requests still in
 * flight. update() shows the content only once both are null, and shows a message instead once
 * savoError is set; the options menu also depends on that state. Further pages of replies load
 * through the endless adapter, and results from the reply and rating screens arrive through
 * onActivityResult.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.adapter.EndlessListAdapter;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.RepliesToQuestionResults;
import com.galladex.android.apps.mobile.model.ReplyToQuestion;
import com.galladex.android.apps.mobile.model.Topics;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.IActiveContext;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.ActivityBundleFactory;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.AssetRatingDialogActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;
import com.galladex.android.apps.mobile.util.AssetComplianceSettingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QuestionDetailFragment extends DetailFragment<ISavoItem> implements View.OnClickListener, IActiveContext {

    /**
     * Reuses the rating dialog's own request code, so onActivityResult can match its result.
     */
    private static final int UPDATE_RATING_REQUEST_CODE = AssetRatingDialogActivity.REQUEST_CODE_ASSET_RATING;

    private ListView listViewQuestionReplies;
    private QuestionRepliesEndlessListAdapter questionRepliesEndlessListAdapter;
    private QuestionDetailHeaderView questionDetailHeaderView;

    /**
     * Replaced as a whole when the details response or a reply result arrives; the code holds
     * everything shown on screen here.
     */
    private Question question;
    /**
     * Non-null while the details request is pending; response handlers reset it to null, and
     * update and the menu test it.
     */
    private ISavoAPIDataSource questionDetailApiDataSource;
    /**
     * Non-null while the first replies request is pending. Paging requests from the adapter are
     * not tracked here.
     */
    private ISavoAPIDataSource repliesApiDataSource;
    /**
     * Once set, update shows the message view instead of the content.
     */
    private SavoError savoError;

    private AssetComplianceSettingHandler assetComplianceSettingHandler;

    /**
     * onCreate uses this question as it is and skips the details request.
     */
    public static QuestionDetailFragment newInstance(Question question) {

        QuestionDetailFragment questionDetailFragment = new QuestionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);

        questionDetailFragment.setArguments(args);

        return questionDetailFragment;
    }

    /**
     * onCreate builds a placeholder Question holding only this id and fetches the rest.
     */
    public static QuestionDetailFragment newInstance(int questionId) {

        QuestionDetailFragment questionDetailFragment = new QuestionDetailFragment();
        Bundle args = new Bundle();
        args.putInt("questionId", questionId);

        questionDetailFragment.setArguments(args);

        return questionDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check arguments
        Bundle bundle = getArguments();

        // Arguments exist only when the fragment is built through newInstance.
        if (bundle == null)
            throw new IllegalArgumentException("Must contain bundle inside arguments.");

        if (bundle.containsKey("question")) {
            question = (Question) bundle.getSerializable("question");
        } else {
            // Id is set before the request starts because getAssetInfoRestClient builds the URL
            // from it.
            question = new Question();
            question.Id = bundle.getInt("questionId");
            getQuestionInformationFromAPI();
        }

        // Built from whatever question holds now; in the id-only path that is the placeholder.
        sendNewRelicViewEvent();

        // The replies container is always reset, even for a passed-in question, and startPage 1
        // makes the first request ask for page 1.
        question.RepliesToThisQuestion = new RepliesToQuestionResults();
        question.RepliesToThisQuestion.startPage = 1;
        question.RepliesToThisQuestion.Items = new ArrayList<ReplyToQuestion>();

        // The adapter wraps this same Items list. Appends from paging and the clear/addAll in
        // RepliesToQuestionResponse show up after notifyDataSetChanged.
        questionRepliesEndlessListAdapter = new QuestionRepliesEndlessListAdapter(question.RepliesToThisQuestion.Items);
        getRepliesToTheQuestionFromApi();

        // Built from the current question; QuestionsResponse refreshes it once the details arrive.
        assetComplianceSettingHandler = new AssetComplianceSettingHandler(question);
    }

    @Override
    protected void initialize() {
        // initView shows the loading view first. update may switch away at once if both requests
        // already finished, for example on a retained instance.
        initView();
        update();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Not attached here (attachToRoot is false); the caller adds the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_detail_question, container, false);
        listViewQuestionReplies = (ListView) view.findViewById(R.id.list_view_question_replies);
        // Created here but added to the list as a header only in initView.
        questionDetailHeaderView = new QuestionDetailHeaderView(getActivity());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While MainActivity's drawer is open, this fragment adds nothing.
        if (getActivity().getClass() == MainActivity.class && SavoConf.IS_DRAWER_OPEN) {
            return;
        }

        // These items are removed whenever they are present, before this fragment adds its own.
        if (menu.findItem((R.id.menu_help)) != null) {
            menu.removeItem(R.id.menu_help);
        }

        if (menu.findItem((R.id.menu_app_info)) != null) {
            menu.removeItem(R.id.menu_app_info);
        }

        // The full detail menu is shown only when both requests have finished. While loading,
        // phones get only the questions menu, and only if the topic allows asking.
        if (questionDetailApiDataSource == null && repliesApiDataSource == null) {
            inflater.inflate(R.menu.menu_question_details, menu);

            if (question != null && !question.CanReply) {
                menu.removeItem(R.id.menu_reply_to_question);
            }

            if (question == null || question.Topic == null || !question.Topic.CanAskQuestion) {
                menu.removeItem(R.id.menu_ask_questions);
            }

            // Whether the email item stays is up to the compliance handler, which
            // QuestionsResponse refreshes.
            if (!assetComplianceSettingHandler.canEmailLinkOfAsset()) {
                menu.removeItem(R.id.menu_email_question_link);
            }
        } else {
            if (!SavoConf.isDeviceTablet && (question != null && question.Topic != null && question.Topic.CanAskQuestion)) {
                inflater.inflate(R.menu.menu_questions, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keeps the superclass result unless one of the ids below matches.
        boolean wasHandled = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.menu_reply_to_question: {
                startReplyToQuestion();
                wasHandled = true;
                break;
            }

            case R.id.menu_rate_question: {
                showRatingDialog();
                wasHandled = true;
                break;
            }

            case R.id.menu_email_question_link: {
                emailQuestionLink();
                wasHandled = true;
                break;
            }

            case R.id.menu_questions_help: {
                showHelpScreen();
                wasHandled = true;
                break;
            }

            case R.id.menu_app_info: {
                showApplicationInfo();
                wasHandled = true;
                break;
            }

            case R.id.menu_ask_questions: {
                askQuestion();
                wasHandled = true;
            }
            // The break sits outside the braces but still ends this case.
            break;

            default:
                break;
        }

        return wasHandled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops only requests that are still pending, that is, whose fields are non-null.
        if (questionDetailApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(questionDetailApiDataSource);
        }

        if (repliesApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(repliesApiDataSource);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepted only for a result about the same question id. The returned question replaces
        // the held one, and update points the adapter at the new reply list.
        if (data != null && requestCode == ActivityConstants.REQUEST_CODE_REPLY_TO_QUESTION &&
                resultCode == Activity.RESULT_OK) {
            Object o = data.getSerializableExtra("replyToQuestionResult");
            if (o != null && o instanceof Question) {
                Question q = (Question) o;
                if (question.Id == q.Id) {
                    question = q;
                    update();
                }
            }
        } else if (UPDATE_RATING_REQUEST_CODE == requestCode && AssetRatingDialogActivity.RESPONSE_CODE_ASSET_RATING == resultCode) {
            Asset asset = (Asset) data.getSerializableExtra("asset");
            if (asset != null) {
                updateRatingFinished(asset);
            }
        }
    }

    @Override
    public void onClick(View v) {
        startReplyToQuestion();
    }

    public void updateRatingFinished(Asset asset) {
        // Skipped when the fragment is detached; otherwise it copies three rating fields and
        // refreshes only the header.
        if (getActivity() != null) {
            question.RatedBy = asset.RatedBy;
            question.Rating = asset.Rating;
            question.AverageRating = asset.AverageRating;
            questionDetailHeaderView.updateRating(question);
        }
    }

    @Override
    public Context getActiveContext() {
        Context activeContext = getActivity();

        if (getParentFragment() != null) {
            // When the fragment is nested, the parent fragment's activity is used instead.
            activeContext = getParentFragment().getActivity();
        }

        return activeContext;
    }

    // ========================================================================== //
    // Private
    // ========================================================================== //

    private void initView() {
        // Stays on loading until update finds both requests done.
        showView(DetailViewType.DETAIL_LOADING_VIEW);
        questionDetailHeaderView.setReplyButtonClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        listViewQuestionReplies.addHeaderView(questionDetailHeaderView);
        listViewQuestionReplies.setAdapter(questionRepliesEndlessListAdapter);
    }

    private void update() {
        // An error takes priority. If one request is still pending, nothing changes and the
        // current view stays.
        if (savoError != null) {
            showErrorMessage();
            showView(DetailViewType.DETAIL_MESSAGE_VIEW);
        } else if (questionDetailApiDataSource == null && repliesApiDataSource == null) {
            showView(DetailViewType.DETAIL_CONTENT_VIEW);

            // setCollection is needed because question may have been replaced since the adapter
            // was built.
            questionRepliesEndlessListAdapter.setCollection(question.RepliesToThisQuestion.Items);
            questionRepliesEndlessListAdapter.notifyDataSetChanged();

            questionDetailHeaderView.updateViews(question);

            // refresh the action bar to hide/show the menu items
            ((Activity) getActiveContext()).invalidateOptionsMenu();
        }
    }

    private void showErrorMessage() {
        // OFFLINE_ERROR gets the offline message; any other error gets the generic one.
        if (savoError == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private RestClient getAssetInfoRestClient() {
        // For example, Id 42 gives "questions/42".
        return RestClientFactory.getApiRestClient("questions/" + String.valueOf(question.Id));
    }

    private void getQuestionInformationFromAPI() {
        // The field also serves as the pending marker checked by update and onCreateOptionsMenu.
        questionDetailApiDataSource = new QuestionApiDataSource();
        SavoAPICallManager.getInstance().startAPI(questionDetailApiDataSource);
    }

    private RestClient getRepliesToQuestionRestClient() {
        // For example, Id 42 with startPage 3 requests "questions/42/Replies" with startPage=3 and
        // count=25.
        String url = String.format("questions/%d/Replies", question.Id);
        RestClient restClient = RestClientFactory.getApiRestClient(url);
        restClient.addParam("startPage", "" + question.RepliesToThisQuestion.startPage);
        restClient.addParam("count", "25");

        return restClient;
    }

    private void getRepliesToTheQuestionFromApi() {
        repliesApiDataSource = new RepliesApiDataSource();
        SavoAPICallManager.getInstance().startAPI(repliesApiDataSource);
    }

    private void startReplyToQuestion() {
        Intent i = new Intent(getActivity(), SlidingOverlayActivity.class);
        i.putExtra("slidingOverlayActivityBundle",
                ActivityBundleFactory.getBundle(question.Id, question, ActivityBundleFactory.ActionType.REPLY_TO_QUESTION));
        // When nested, the activity is started from the parent fragment, so the result is
        // delivered to the parent's onActivityResult.
        Fragment f = (getParentFragment() != null) ? getParentFragment() : this;
        f.startActivityForResult(i, ActivityConstants.REQUEST_CODE_REPLY_TO_QUESTION);
        // 0, 0 turns off the transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    private void showRatingDialog() {
        Intent i = new Intent(getActiveContext(), AssetRatingDialogActivity.class);
        // The question travels as the "asset" extra, and the dialog returns an Asset that
        // onActivityResult reads.
        i.putExtra("asset", question);

        Fragment f = (getParentFragment() != null) ? getParentFragment() : this;
        f.startActivityForResult(i, UPDATE_RATING_REQUEST_CODE);
    }

    private void emailQuestionLink() {
        SavoEmailHandler emailHandler = new SavoEmailHandler(getActivity());
        emailHandler.sendEmailAsLink(null, question.Title, null, question.UrlToView);
        // The analytics event is sent after the email handler is invoked.
        sendNewRelicEmailLinkEvent();
    }

    private void showHelpScreen() {
        Intent i = new Intent(getActivity(), HelpScreenActivity.class);
        i.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE, HelpScreenType.HELP_SCREEN_TYPE_QUESTIONS);
        startActivity(i);
    }

    private void showApplicationInfo() {
        Intent i = new Intent(getActivity(), SlidingOverlayActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("fragmentClassName", AppInfoFragment.class);
        i.putExtra("slidingOverlayActivityBundle", extras);
        startActivity(i);
        getActivity().overridePendingTransition(0, 0);
    }

    private void askQuestion() {

        Topics selectedTopic = null;
        Integer topicId = null;
        // The topic is passed only if it allows asking and has a non-negative id; otherwise both
        // values stay null.
        if (question != null && question.Topic != null && question.Topic.CanAskQuestion && question.Topic.Id >= 0) {
            topicId = question.Topic.Id;
            selectedTopic = question.Topic;
        }

        Intent i = new Intent(getActivity(), SlidingOverlayActivity.class);
        i.putExtra("slidingOverlayActivityBundle",
                ActivityBundleFactory.getBundle(topicId, selectedTopic, ActivityBundleFactory.ActionType.ASK_QUESTION));
        Fragment f = (getParentFragment() != null) ? getParentFragment() : this;
        f.startActivityForResult(i, ActivityConstants.REQUEST_CODE_ASK_QUESTION);
        getActivity().overridePendingTransition(0, 0);
    }

    // ========================================================================== //
    // Inner Classes
    // ========================================================================== //

    private class QuestionRepliesEndlessListAdapter extends EndlessListAdapter {

        public QuestionRepliesEndlessListAdapter(Collection collection) {
            super(collection);
        }

        @Override
        protected View getContentView(int position, View convertView, ViewGroup parent) {

            ReplyToQuestion replyToQuestion = (ReplyToQuestion) getItem(position);

            // The list item gets the parent's activity when nested, else this fragment's activity.
            AbstractListItem abstractListItem = SavoListItemFactory.getListItemForType(replyToQuestion, getParentFragment() != null ? getParentFragment().getActivity() : getActivity());
            abstractListItem.configureForItem(replyToQuestion, SlideOutMenuItemType.UNKNOWN);

            return abstractListItem;
        }

        @Override
        protected Context getContext() {
            return getActivity();
        }

        @Override
        protected boolean canLoadMore() {
            // More pages exist while the loaded count is below totalResults. For example, 25
            // loaded out of 60 gives true.
            return question.RepliesToThisQuestion.Items.size() < question.RepliesToThisQuestion.totalResults;
        }

        @Override
        protected void loadMoreData() {
            if (question.RepliesToThisQuestion.Items.size() < question.RepliesToThisQuestion.totalResults) {
                // startPage is raised before the request so getRepliesToQuestionRestClient asks
                // for the next page. In the 25-of-60 example page 2 follows, and page 3 brings the
                // total to 60.
                question.RepliesToThisQuestion.startPage++;

                ISavoAPIDataSource apiDataSource = new ISavoAPIDataSource() {
                    @Override
                    public RestClient getRestClient() {
                        return getRepliesToQuestionRestClient();
                    }

                    @Override
                    public Class getResponseClassType() {
                        return RepliesToQuestionResults.class;
                    }

                    @Override
                    public IProcessResponse getResponseHandler() {
                        return new QuestionsPagingTask();
                    }

                    @Override
                    public boolean returnRawData() {
                        return false;
                    }
                };

                // This request is not stored in repliesApiDataSource, so it does not affect update
                // and onDestroy does not stop it.
                SavoAPICallManager.getInstance().startAPI(apiDataSource);
            }
        }

        @Override
        protected int getContentViewType(int position) {
            // Only one content layout type is used.
            return 1;
        }

        @Override
        protected int getContentViewTypeCount() {
            return 1;
        }

        private class QuestionsPagingTask implements IProcessResponse<RepliesToQuestionResults> {

            @Override
            public void processResponse(RepliesToQuestionResults questionsResults) {
                if (questionsResults != null && questionsResults.Items != null) {
                    // New replies are appended to the same list the adapter holds, and
                    // totalResults is refreshed from the response.
                    question.RepliesToThisQuestion.Items.addAll(questionsResults.Items);
                    question.RepliesToThisQuestion.totalResults = questionsResults.totalResults;
                } else {
                    // On a null response startPage is rolled back, so the next loadMoreData asks
                    // for the same page again.
                    question.RepliesToThisQuestion.startPage--;
                }

                questionRepliesEndlessListAdapter.notifyDataSetChanged();
            }

            @Override
            public void processException(Exception ex) {
                // startPage is also rolled back on failure, so the page can be retried.
                question.RepliesToThisQuestion.startPage--;
                SavoExceptionHandler.handleException(ex);
            }

            @Override
            public void onPreExecute() {
                // do nothing
            }
        }
    }

    /**
     * Copies three rating fields from a fetched question into the held one and redraws the whole
     * header; null responses are ignored.
     */
    protected class AssetUpdateRatingTask implements IProcessResponse<Question> {

        @Override
        public void processResponse(Question question) {
            if (question == null)
                return;

            QuestionDetailFragment.this.question.AverageRating = question.AverageRating;
            QuestionDetailFragment.this.question.RatedBy = question.RatedBy;
            QuestionDetailFragment.this.question.Rating = question.Rating;

            questionDetailHeaderView.updateViews(QuestionDetailFragment.this.question);
        }

        @Override
        public void processException(Exception ex) {
            SavoExceptionHandler.handleException(ex);
        }

        @Override
        public void onPreExecute() {
            // do nothing
        }
    }

    private class RepliesToQuestionResponse implements IProcessResponse<RepliesToQuestionResults> {

        @Override
        public void processResponse(RepliesToQuestionResults result) {
            // The marker is cleared first, so update can show the content once the details request
            // is also done.
            repliesApiDataSource = null;

            if (result != null && result.Items != null) {
                question.RepliesToThisQuestion.totalResults = result.totalResults;
                // clear and addAll reuse the list instance the adapter wraps instead of replacing
                // it.
                question.RepliesToThisQuestion.Items.clear();
                question.RepliesToThisQuestion.Items.addAll(result.Items);
            } else {
                // A null result or null Items counts as an API error.
                savoError = SavoError.API_ERROR;
            }

            update();
        }

        @Override
        public void processException(Exception ex) {
            // Only when the handler returns false is the error recorded and shown. Otherwise the
            // data source stays set and update is not called.
            if (!SavoExceptionHandler.handleException(ex)) {
                repliesApiDataSource = null;

                savoError = SavoError.API_ERROR;
                // Socket and unknown-host failures become OFFLINE_ERROR, which shows the offline
                // message.
                if (ex instanceof SocketException || ex instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }

                update();
            }
        }

        @Override
        public void onPreExecute() {
            // do nothing
        }
    }

    /**
     * Supplies the first replies request, whose page comes from
     * question.RepliesToThisQuestion.startPage, and routes its result to
     * RepliesToQuestionResponse.
     */
    private class RepliesApiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            return getRepliesToQuestionRestClient();
        }

        @Override
        public Class getResponseClassType() {
            return RepliesToQuestionResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new RepliesToQuestionResponse();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    private class QuestionsResponse implements IProcessResponse<Question> {

        @Override
        public void processResponse(Question result) {
            questionDetailApiDataSource = null;

            if (result != null) {
                // The replies request runs alongside this one and may finish first, so the loaded
                // replies are carried onto the fetched question.
                result.RepliesToThisQuestion = question.RepliesToThisQuestion;
                question = result;

                // Keeps the email-link menu decision in step with the fetched question.
                assetComplianceSettingHandler.updateComplianceConfig(question);
            } else {
                savoError = SavoError.API_ERROR;
            }

            update();
        }

        @Override
        public void processException(Exception ex) {
            // As with replies, errors the shared handler reports as handled leave the marker set
            // and the screen unchanged.
            if (!SavoExceptionHandler.handleException(ex)) {
                questionDetailApiDataSource = null;

                savoError = SavoError.API_ERROR;
                if (ex instanceof SocketException || ex instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }

                update();
            }
        }

        @Override
        public void onPreExecute() {
            // do nothing
        }
    }

    /**
     * Supplies the details request for the id-only path and routes its result to
     * QuestionsResponse.
     */
    private class QuestionApiDataSource implements ISavoAPIDataSource {
        @Override
        public RestClient getRestClient() {
            return getAssetInfoRestClient();
        }

        @Override
        public Class getResponseClassType() {
            return Question.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new QuestionsResponse();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.question_view_text);
    }

    // Analytics

    private void sendNewRelicEmailLinkEvent() {
        HashMap<String, Object> emailLinkEventAttributes = NewRelicManager.getDefaultAttributes(getActivity());
        // The question id is sent under the "assetId" key.
        emailLinkEventAttributes.put("assetId", question.Id);
        NewRelicManager.trackEvent(NewRelicEvent.EMAIL_LINK_SENT, emailLinkEventAttributes);
    }

    private void sendNewRelicViewEvent() {
        HashMap<String, Object> eventAttributes = NewRelicManager.getDefaultAttributes(getActivity());
        eventAttributes.put("assetId", question.Id);

        // topicId is included only when the question has a Topic.
        if (question.Topic != null) {
            eventAttributes.put("topicId", question.Topic.getId());
        }

        NewRelicManager.trackEvent(NewRelicEvent.QUESTION_VIEWED, eventAttributes);
    }
}
