/*
 * Builds the header shown above a question's detail and fills it from a Question. The constructor
 * inflates view_question_detail_header and caches its child views. updateViews then sets the reply
 * count, reply button visibility, title, HTML body, asker line, optional approved-answer section,
 * rating and avatar. updateRating refreshes only the rating row. HTML bodies are wrapped by
 * getSpannableHtmlString in an html/body/font shell coloured from a resource, and the owner
 * supplies the reply button's click handler through setReplyButtonClickListener.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.model.UserAvatarType;
import com.galladex.android.apps.mobile.ui.view.HtmlTextView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;
import com.galladex.android.apps.mobile.util.DateUtils;

public class QuestionDetailHeaderView extends RelativeLayout {

	/**
	 * Child views are found once in initialize, which the constructor runs, so every update method
	 * can use them without lookups.
	 */
	private TextView textViewRepliesCount;
	private TextView textViewQuestionTitle;
	private HtmlTextView textViewQuestionDescription;
	private TextView textViewQuestionBy;
	private TextView textViewRatedByCount;
	private RatingBar ratingBarQuestionRating;
	private UserImageView imageViewQuestionUserIcon;
	private ViewGroup layoutApprovedAnswer;
	private TextView textViewApprovedAnswerBy;
	private HtmlTextView textViewApprovedAnswer;
	private Button buttonReplyToQuestion;
	
	/**
	 * Maximum image widths handed to the two HtmlTextViews before their HTML is set; the question
	 * body allows wider images than the approved answer.
	 */
	private static int QUESTION_DESC_IMAGE_MAX_SIZE = 470;
	private static int APPROVED_ANSWER_IMAGE_MAX_SIZE = 400;

	public QuestionDetailHeaderView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * This will update the views in the detail header with given question
	 * @param question
	 */
	public void updateViews(Question question) {
		// The count is passed twice, first to pick the plural form and then as the format
		// argument, so a totalResults of 1 selects and fills the singular string.
		textViewRepliesCount.setText(getResources().getQuantityString(R.plurals.reply_count_question,
				question.RepliesToThisQuestion.totalResults, question.RepliesToThisQuestion.totalResults));

		// CanReply only toggles visibility; what a tap does comes from
		// setReplyButtonClickListener.
		if (question.CanReply) {
			buttonReplyToQuestion.setVisibility(View.VISIBLE);
		} else {
			buttonReplyToQuestion.setVisibility(View.GONE);
		}

		textViewQuestionTitle.setText(question.Title);

		textViewQuestionDescription.setMaxImageWidth(QUESTION_DESC_IMAGE_MAX_SIZE);
		textViewQuestionDescription.setHtmlText(getSpannableHtmlString(question.Body, R.color.title_text_color));

		// DateUtils receives the localized "today" string along with the modified date;
		// question_asked_by takes the name first and the time second.
		String timeDisplay = DateUtils.getDateDispMessage(question.ModifiedDate,
				getResources().getString(R.string.dateutils_today));
		String userName = question.Owner.DisplayName;
		textViewQuestionBy.setText(String.format(getResources().getString(R.string.question_asked_by), userName,
				timeDisplay));

		// ApprovedReply and ApprovedBy are read only on this branch, so an unapproved question
		// need not carry them; otherwise the whole approved section is hidden.
		if (question.IsApproved) {
			layoutApprovedAnswer.setVisibility(View.VISIBLE);
			// approved_ans takes the reply's creation date first and the approver's name second.
			textViewApprovedAnswerBy.setText(String.format(getResources().getString(R.string.approved_ans),
					DateUtils.getDateDispMessage(question.ApprovedReply.CreatedDate,
							getResources().getString(R.string.dateutils_today)), question.ApprovedBy.DisplayName));
			textViewApprovedAnswer.setMaxImageWidth(APPROVED_ANSWER_IMAGE_MAX_SIZE);
			textViewApprovedAnswer.setHtmlText(getSpannableHtmlString(question.ApprovedReply.Body,
					R.color.approved_answer_text_color));
		} else {
			layoutApprovedAnswer.setVisibility(View.GONE);
		}

		final int ratedBy = question.RatedBy;
		textViewRatedByCount.setText(String.format(getResources().getString(R.string.question_average_rating), ratedBy));
		ratingBarQuestionRating.setRating(question.AverageRating);

		// The avatar URL is built from the application's current token and the owner's id, asking
		// for the thumbnail size.
		String imageUrl = User.getAvatarUrl(SavoApplication.getInstance().getToken(), question.Owner.Id,
				UserAvatarType.THUMBNAIL);
		imageViewQuestionUserIcon.loadImageForUrl(imageUrl);
	}
	
	/**
	 * This will update rating elements alone, in the question detail header
	 * @param question
	 */
	public void updateRating(Question question){
		final int ratedBy = question.RatedBy;
		textViewRatedByCount.setText(String.format(getResources().getString(R.string.question_average_rating), ratedBy));
		ratingBarQuestionRating.setRating(question.AverageRating);
	}

	public void setReplyButtonClickListener(OnClickListener listener) {
		buttonReplyToQuestion.setOnClickListener(listener);
	}

	private void initialize() {
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below search them.
		inflate(getContext(), R.layout.view_question_detail_header, this);
		imageViewQuestionUserIcon = (UserImageView) findViewById(R.id.image_view_question_user_icon);
		textViewQuestionTitle = (TextView) findViewById(R.id.text_view_question_title);
		textViewQuestionDescription = (HtmlTextView) findViewById(R.id.text_view_question_description);
		textViewQuestionBy = (TextView) findViewById(R.id.text_view_question_by_text);
		textViewRatedByCount = (TextView) findViewById(R.id.text_view_rated_by_count);
		ratingBarQuestionRating = (RatingBar) findViewById(R.id.rating_bar_question_rating);
		layoutApprovedAnswer = (ViewGroup) findViewById(R.id.layout_approved_answer);
		textViewApprovedAnswerBy = (TextView) findViewById(R.id.text_view_approved_answer_by_text);
		textViewApprovedAnswer = (HtmlTextView) findViewById(R.id.text_view_approved_answer);
		textViewRepliesCount = (TextView) findViewById(R.id.text_view_replies_count);
		buttonReplyToQuestion = (Button) findViewById(R.id.button_reply_to_question);
	}

	/**
	 * Wraps htmlContents in a minimal html/body document with zero margin and a font tag whose
	 * colour is the string form of the colour resource.
	 */
	private String getSpannableHtmlString(String htmlContents, int colorCode) {

		SpannableStringBuilder html = new SpannableStringBuilder();

		final String colorStr = getResources().getString(colorCode);
		html.append("<html><body style=\"margin:0; padding:0\">");
		// Every "ff" in the colour string is removed, so for example "#ff336699" becomes
		// "#336699".
		html.append(" <font color=").append(colorStr.replace("ff", "")).append(">");
		html.append(htmlContents);
		html.append("</font> ");
		html.append("</body> </html>");
		return html.toString();
	}
}
