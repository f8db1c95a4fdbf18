/*
 * Lets the user write a reply to a question and post it. The question comes from the fragment
 * arguments, either as a full object or as an id that is then fetched from the API. initialize
 * runs init, which shows the loading view and wires the poster view, and then update, which picks
 * the error, content or loading state. A post turns the text into HTML and sends it through
 * ReplyApiDataSource. On success the reply is added to the local question, which is handed back to
 * the host activity as its result.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ApprovedBy;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.RepliesToQuestionResults;
import com.galladex.android.apps.mobile.model.ReplyToQuestion;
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
import java.util.Date;

/**
 * Acts as the poster view's listener, so submitting text in the embedded QuestionActionPosterView
 * calls onActionPost.
 */
public class ReplyToQuestionFragment extends QuestionActionFragment implements QuestionActionPosterView.OnActionPostListener {

    /**
     * Non-null only while the question fetch is running; update reads it as the "still loading"
     * flag and onDestroy uses it to stop the call.
     */
    private ISavoAPIDataSource questionApiDataSource;
    /**
     * Data source of the most recent reply post; each post creates a new one.
     */
    private ISavoAPIDataSource replyApiDataSource;

    private TextView    textViewQuestionActionTitle;
    private TextView    textViewQuestionActionDate;
    private TextView    textViewQuestionActionLabel;
    private TextView    textViewQuestionActionBy;
    private UserImageView imageViewQuestionActionByUserIcon;
    private ViewGroup layoutQuestionReplyAsApproved;
    private Switch switchQuestionActionApproved;

    private QuestionActionPosterView questionActionPosterView;
    /**
     * Height of the poster view captured at its first layout; zero means it has not been measured
     * yet.
     */
    private float questionActionPosterViewHeight;

    /**
     * Either the full question from the arguments, or a stub holding only Id until the fetch
     * handler replaces it.
     */
    private Question question;

    /**
     * Set only by the fetch handlers; a non-null value makes update show the message view instead
     * of content.
     */
    private SavoError savoError;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Retrieve the Question
        Bundle bundle = getArguments();
        // The fragment cannot run without arguments, so creation fails immediately.
        if(bundle == null) {
            throw new IllegalArgumentException("Intent does not contain any bundle data with key");
        }


        // A full question object takes precedence over an id; when it is present, no network call
        // is made.
        if(bundle.containsKey("question")) {
            Serializable serialQuestion = bundle.getSerializable("question");
            if (serialQuestion != null) {
                question = (Question) serialQuestion;
                return;
            }
        }

        // try with "questionId" argument
        if(bundle.containsKey("questionId")) {
            // Integer.MIN_VALUE marks an unusable id; getInt also returns this default when the
            // key holds a value that is not an int.
            int questionId = bundle.getInt("questionId", Integer.MIN_VALUE);
            if (questionId != Integer.MIN_VALUE) {
                // The stub's other fields stay unset until QuestionsResponse replaces the object.
                // The fetch starts before any view exists, and its handler calls update once it
                // returns.
                question = new Question();
                question.Id = questionId;
                getQuestionInformationFromAPI();
                return;
            }
        }
        // Reached when neither key yields a usable value.
        throw new IllegalArgumentException("Bundle does not contains any question object or question id.");
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the layout params have to be set explicitly on the next
        // statement.
        View view = inflater.inflate(R.layout.fragment_reply_to_question, null);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageViewQuestionActionByUserIcon = (UserImageView) view.findViewById(R.id.image_view_question_action_by_user_icon);
        textViewQuestionActionBy = (TextView) view.findViewById(R.id.text_view_question_action_by);
        textViewQuestionActionDate = (TextView) view.findViewById(R.id.text_view_question_action_date);
        textViewQuestionActionLabel = (TextView) view.findViewById(R.id.text_view_question_action_label);
        textViewQuestionActionTitle = (TextView) view.findViewById(R.id.text_view_question_action_title);
        layoutQuestionReplyAsApproved = (ViewGroup) view.findViewById(R.id.layout_question_reply_as_approved);

        switchQuestionActionApproved = (Switch) view.findViewById(R.id.switch_question_action_approved);
        questionActionPosterView = (QuestionActionPosterView) view.findViewById(R.id.question_action_poster_view);

        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Stops a question fetch that is still running; the field is null once the fetch has
        // finished or if it never started.
        if(questionApiDataSource != null){
            SavoAPICallManager.getInstance().stopAPI(questionApiDataSource);
        }
    }

    @Override
    public void onActionPost(String text) {
        // Gives immediate feedback, because the post runs asynchronously.
        Toast.makeText(getActivity(), getResources().getString(R.string.replying_to_question_toast), Toast.LENGTH_SHORT).show();

        // Convert the reply text to HTML
        String htmlPostQuestion = Html.toHtml(new SpannedString(text));

        // Log event to analytics
        IAnalyticsDataModel analyticsDataHit = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.QUESTION, AnalyticsEventActions.ASK_A_QUESTION, null, 0L);
        AnalyticsServiceManager.getInstance().send(analyticsDataHit);

        // Hide keyboard
        hideKeyboard();

        // The HTML form of the text is sent, not the raw text the user typed.
        postReply(htmlPostQuestion);
    }

    @Override
    protected void initialize() {
        // init must run first: it shows the loading view and wires the poster view, and update
        // then replaces that view only when data or an error is ready.
        init();
        update();
    }

    private void init() {
        setModalTitle();

        // Stays visible while a question fetch is pending, since update leaves the views alone in
        // that case.
        showView(ViewType.LOADING_VIEW);

        questionActionPosterView.setOnActionPostListener(this);
        questionActionPosterView.setHint(getResources().getString(R.string.reply_to_question_edit_text_hint));
        textViewQuestionActionLabel.setText(getResources().getString(R.string.reply_question_label));

        // Only registers a listener; the real measurement happens on the next layout pass.
        setMaxHeightToQuestionPosterView();
    }

    private void update(){
        // Three cases: an error shows the message view; no pending fetch shows the content; a
        // pending fetch changes nothing, and the handler calls update again when it finishes.
        if(savoError != null){
            showErrorMessage();
            showView(ViewType.MESSAGE_VIEW);
        }else if(questionApiDataSource == null){
            showView(ViewType.CONTENT_VIEW);

            // The author shown is the current user, read from the local data provider, because the
            // reply is not yet posted.
            User user = SavoApplication.getInstance().getDaoDataProvider().ReadUserDetails();

            if(textViewQuestionActionBy != null) {
                textViewQuestionActionBy.setText(user.DisplayName);
            }

            // The question is complete here, since this branch runs only when it came from the
            // arguments or after the fetch replaced the stub.
            textViewQuestionActionTitle.setText(question.Title);

            if(textViewQuestionActionDate != null){
                // The current date is shown because the reply will be created now.
                Date today = new Date();
                String dateString = DateUtils.getDateDispMessage(today, getString(R.string.dateutils_today));
                textViewQuestionActionDate.setText(dateString);
            }

            if(imageViewQuestionActionByUserIcon != null) {
                // The returned value is not used.
                SavoApplication.getInstance().getPreviewCache();
                try {
                    imageViewQuestionActionByUserIcon.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    String token = SavoApplication.getInstance().getToken();
                    String avatarUrl = User.getAvatarUrl(token, user.Id, UserAvatarType.THUMBNAIL);
                    imageViewQuestionActionByUserIcon.loadImageForUrl(avatarUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The approve option is shown only to moderators of the question's topic; the switch
            // state is later sent as the approvedreply parameter.
            if(question.Topic.IsModerator){
                layoutQuestionReplyAsApproved.setVisibility(View.VISIBLE);
            }else{
                layoutQuestionReplyAsApproved.setVisibility(View.GONE);
            }

        }
    }

    private void showErrorMessage(){
        // Only the offline error gets its own message; every other error uses the generic one.
        if(savoError == SavoError.OFFLINE_ERROR){
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        }else{
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private void setMaxHeightToQuestionPosterView(){
        // View heights are zero until layout, so the calculation waits for a global layout pass.
        questionActionPosterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources resources = ReplyToQuestionFragment.this.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                float screenHeight = displayMetrics.heightPixels;
                float slidingActionBarHeight = resources.getDimension(R.dimen.sliding_activity_title_view_height);
                // The bottom edge of the approval row stands for the total height of everything
                // above the poster view.
                float questionTitleAndStatusViewHeight = layoutQuestionReplyAsApproved.getBottom();

                // Keeps the first measured height if the listener is ever registered again.
                if(questionActionPosterViewHeight == 0){
                    questionActionPosterViewHeight = questionActionPosterView.getHeight();
                }

                // For example, a screen of 1920 px, a bar of 168, a row bottom of 600 and a poster
                // height of 200 give a max height of 952.
                float maxHeight = screenHeight
                        - slidingActionBarHeight
                        - questionTitleAndStatusViewHeight
                        - questionActionPosterViewHeight
                ;
                questionActionPosterView.setMaxHeight((int) maxHeight);

                // Removing the listener makes the sizing run once; removeGlobalOnLayoutListener is
                // the method name used below API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    questionActionPosterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    questionActionPosterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void getQuestionInformationFromAPI(){
        // Setting the field before the call starts is what makes update treat the fragment as
        // loading.
        questionApiDataSource = new QuestionApiDataSource();
        SavoAPICallManager.getInstance().startAPI(questionApiDataSource);
    }

    private RestClient getQuestionInfoRestClient(){
        // For example, question id 42 gives the path "questions/42".
        return RestClientFactory.getApiRestClient("questions/" + String.valueOf(question.Id));
    }

    private void postReply(String postQuestion){
        // A new data source captures this post's text; the approval switch is read later, when the
        // REST client is built.
        replyApiDataSource = new ReplyApiDataSource(postQuestion);
        SavoAPICallManager.getInstance().startAPI(replyApiDataSource);
    }

    private class QuestionApiDataSource implements ISavoAPIDataSource{

        @Override
        public RestClient getRestClient() {
            return getQuestionInfoRestClient();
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

    private class QuestionsResponse implements IProcessResponse<Question> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void processResponse(Question result) {
            // Cleared first so that update no longer treats the fragment as loading.
            questionApiDataSource = null;

            if(result != null){
                question = result;
            }else{
                // A null result is treated as an API error rather than an empty question.
                savoError = SavoError.API_ERROR;
            }

            update();
        }

        @Override
        public void processException(Exception e) {
            // If the shared handler consumes the exception, nothing here runs and the loading view
            // stays up.
            if(!SavoExceptionHandler.handleException(e)) {
                questionApiDataSource = null;

                savoError = SavoError.API_ERROR;

                // Socket and unknown-host failures are mapped to the offline message; everything
                // else stays an API error.
                if (e instanceof SocketException || e instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }

                update();
            }
        }
    }

    private class ReplyApiDataSource implements  ISavoAPIDataSource {

        private String replyText = null;

        public ReplyApiDataSource(String replyText){
            this.replyText = replyText;
        }

        @Override
        public RestClient getRestClient() {

            // For example, question 42 posts to "questions/42/Replies".
            String path = String.format("questions/%d/Replies", question.Id);
            String token = SavoApplication.getInstance().getToken();
            RestClient restClient = RestClientFactory.getApiRestClient(path, token, RestClient.RequestMethod.POST);

            // The switch state is sent as "1" or "0", whether or not the approval row is visible.
            String approvedParamValue = switchQuestionActionApproved.isChecked() ? "1" : "0";
            restClient.addParam("approvedreply", approvedParamValue);

            Gson gson = new Gson();
            // Gson serializes the string as a JSON string literal, quoted and escaped, which
            // becomes the whole request body.
            String jsonString = gson.toJson(replyText);
            restClient.setBody( jsonString, "application/json");

            return restClient;
        }

        @Override
        public Class getResponseClassType() {
            return ReplyToQuestion.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new ReplyToQuestionResponse();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    private class ReplyToQuestionResponse implements IProcessResponse<ReplyToQuestion> {

        /**
         * Called before data is fetched from source.
         */
        @Override
        public void onPreExecute() {

        }

        /**
         * Process the data received from source.
         *
         * @param resultObject Data received from source.
         */
        @Override
        public void processResponse(ReplyToQuestion resultObject) {
            // The view may already be gone when the response arrives, hence the null check.
            if(questionActionPosterView != null){
                questionActionPosterView.hideLoading();
            }

            // The application context is used because the fragment may no longer be attached to an
            // activity.
            Context context = SavoApplication.getInstance().getApplicationContext();

            if(resultObject != null){
                Resources resources = context.getResources();
                Toast.makeText(context, resources.getString(R.string.replied_to_question_toast), Toast.LENGTH_LONG).show();

                // The reply list is created on demand so that a question with no earlier replies
                // can still take the new one.
                if(question.RepliesToThisQuestion == null){
                    question.RepliesToThisQuestion = new RepliesToQuestionResults();
                }

                if(question.RepliesToThisQuestion.Items == null){
                    question.RepliesToThisQuestion.Items = new ArrayList<>();
                }

                // Inserting at index 0 puts the new reply first; the total count and the comment
                // count are each raised by one.
                question.RepliesToThisQuestion.Items.add(0, resultObject);
                question.RepliesToThisQuestion.totalResults++;
                question.ModifiedDate = resultObject.ModifiedDate;

                question.CommentCount++;

                // An approved reply marks the question approved and records the reply's creator as
                // the approver.
                if(resultObject.IsApproved){
                    question.IsApproved = true;
                    question.ApprovedReply = resultObject;
                    question.ApprovedBy = new ApprovedBy();
                    question.ApprovedBy.DisplayName = resultObject.Creator.DisplayName;
                    question.ApprovedBy.Id = resultObject.Creator.Id;
                    question.ApprovedBy.Email = resultObject.Creator.Email;
                }

                Activity activity = getActivity();
                // If the fragment has been detached there is no activity, so no result is
                // delivered and nothing is finished.
                if(activity != null){
                    // Pass the updated question back to the calling activity.
                    Intent intent = activity.getIntent();
                    // The caller reads the updated question under the "replyToQuestionResult" key.
                    intent.putExtra("replyToQuestionResult", question);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }else{
                Toast.makeText(context, context.getResources().getString(R.string.reply_default_error_toast), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Process the exception thrown.
         *
         * @param exception The exception thrown
         */
        @Override
        public void processException(Exception exception) {
            // If the shared handler consumes the exception, the poster view keeps its loading
            // state and no toast is shown.
            if(!SavoExceptionHandler.handleException(exception)) {

                if(questionActionPosterView != null){
                    questionActionPosterView.hideLoading();
                }

                Context context = SavoApplication.getInstance().getApplicationContext();

                String errorMessage = context.getResources().getString(R.string.reply_default_error_toast);

                // Network failures get the no-connection message; all others get the default error
                // text.
                if(exception instanceof SocketException || exception instanceof UnknownHostException){
                    errorMessage = context.getResources().getString(R.string.reply_no_internet_connection_toast);
                }

                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            }
        }
    }

    private void setModalTitle(){

        // A title view is supplied only when the host is a SlidingOverlayActivity; other hosts get
        // no custom title.
        if(getActivity() instanceof SlidingOverlayActivity) {

            TextView titleViewModal = new TextView(getActivity());
            titleViewModal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // On tablets the title is centered only vertically; on phones it is centered both
            // ways.
            if (SavoConf.isDeviceTablet) {
                titleViewModal.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                titleViewModal.setGravity(Gravity.CENTER);
            }

            //set title properties
            titleViewModal.setTextAppearance(getActivity(), R.style.title_text);
            titleViewModal.setText(R.string.reply_to_question);

            ((SlidingOverlayActivity) getActivity()).setTitleView(titleViewModal);
        }
    }
}
