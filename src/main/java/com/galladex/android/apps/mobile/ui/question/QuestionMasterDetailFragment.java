/*
 * Chooses which question screens fill a master-detail container and keeps the action bar title and
 * navigation indicator in step with them. getMasterFragment returns the topics list when there are
 * no arguments or the deep-link pattern names the forum index. For any other pattern it returns a
 * QuestionsListMasterFragment set up from the deep link. onMasterItemSelected pushes a topic's
 * questions list onto the child back stack, or hands a chosen question to the base class.
 * getDetailFragment returns a placeholder for null or topic items and a QuestionDetailFragment for
 * questions. onBackStackChanged restores titles as entries pop, reading
 * actionBarTitleTopicInPhone, which topic selection sets.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.model.Topics;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.FeedbackDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

public class QuestionMasterDetailFragment extends MasterDetailFragment<ISavoItem> {

	/**
	 * Title of the chosen topic; set when a topic is selected and reused by onBackStackChanged
	 * when one entry remains.
	 */
	private String actionBarTitleTopicInPhone;

	@Override
	protected MasterFragment<ISavoItem> getMasterFragment() {

		// Without arguments the fragment opens on the topics list under the plain questions title.
		Bundle bundle = getArguments();
		if (bundle == null) {

			setActionBarCustomTitleAndSubtitle(getResources().getString(R.string.action_bar_title_questions), null);
			return new QuestionTopicsListMasterFragment();
		}

		// A non-null bundle is expected to hold deepLinkUrlPattern. The patterns are compared as
		// literal text ignoring case, not matched as regular expressions, so the argument must
		// equal one of these exact strings.
		String deepLinkUrlPattern = bundle.getString("deepLinkUrlPattern");

		if (deepLinkUrlPattern.equalsIgnoreCase(".*/Forum/?")
				|| deepLinkUrlPattern.equalsIgnoreCase(".*/Forum/Index")) {

			setActionBarCustomTitleAndSubtitle(getResources().getString(R.string.action_bar_title_questions), null);
			return new QuestionTopicsListMasterFragment();

		} else {

			// Every pattern other than the two forum-index ones leads to a questions list; these
			// flags sort out which kind.
			boolean isQuestionsIveAsked = false;
			boolean isQuestionsIveReplied = false;

			if (deepLinkUrlPattern.equalsIgnoreCase(".*/User/User.aspx.*view=[Qq]uestions.*")) {
				isQuestionsIveAsked = true;
			} else if (deepLinkUrlPattern.equalsIgnoreCase(".*/User/User.aspx.*id=[0-9]*.*view=Comments.*&filter=Replies.*")) {
				isQuestionsIveReplied = true;
			}

			String topicName = null;
			// The default id -1 stays for the asked view and for unrecognised patterns; the
			// replied view uses -2, and a topic-index link uses the id parsed from deepLinkUrl.
			int selectedTopicID = -1;
			if (isQuestionsIveAsked) {
				topicName = getResources().getString(R.string.questions_Ive_asked);
			} else if (isQuestionsIveReplied) {
				topicName = getResources().getString(R.string.questions_Ive_replied);
				selectedTopicID = -2;
			} else {

				boolean isTopicsPage = false;
				if (deepLinkUrlPattern.equalsIgnoreCase(".*/Topic/Index/[0-9]*.*")) {
					isTopicsPage = true;
				}

				if (isTopicsPage) {
					// The id comes from the concrete URL in deepLinkUrl, not from the pattern
					// string.
					String url = getArguments().getString("deepLinkUrl");
					int topicId = SavoURLUtil.getIdFromURL(url);
					selectedTopicID = topicId;
				}
			}

			// topicName stays null for topic-index and unrecognised links, so null is passed as
			// the title there.
			setActionBarCustomTitleAndSubtitle(topicName, null);
			QuestionsListMasterFragment questionsListMasterFragment = new QuestionsListMasterFragment();
			Bundle questionsListMasterFragmentBundle = new Bundle();
			questionsListMasterFragmentBundle.putInt("selected_topic_id", selectedTopicID);
			// isFromDeepLink is set only on this path; the topic path in onMasterItemSelected
			// passes selectedTopic instead.
			questionsListMasterFragmentBundle.putBoolean("isFromDeepLink", true);
			questionsListMasterFragment.setArguments(questionsListMasterFragmentBundle);
			// This fragment listens so that taps in the list come back through
			// onMasterItemSelected.
			questionsListMasterFragment.setOnMasterItemSelectListener(this);
			return questionsListMasterFragment;
		}

	}

	@Override
	protected DetailFragment<ISavoItem> getDetailFragment(ISavoItem selectedItem) {

		// A null item and a topic both get a placeholder with the same icon but different texts;
		// any other thing type returns null.
		DetailFragment<ISavoItem> detailFragment = null;
		if (null == selectedItem) {

			FeedbackDetailFragment<ISavoItem> feedbackDetailFragment = new FeedbackDetailFragment<ISavoItem>();
			Bundle feedbackDetailFragmentBundle = new Bundle();
			feedbackDetailFragmentBundle.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.questions_blank);
			feedbackDetailFragmentBundle.putString(FeedbackDetailFragment.FEEDBACK_TITLE,
					getResources().getString(R.string.feedback_question_topic_title));
			feedbackDetailFragmentBundle.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION,
					getResources().getString(R.string.feedback_question_topic_description));
			feedbackDetailFragment.setArguments(feedbackDetailFragmentBundle);
			detailFragment = feedbackDetailFragment;

		} else if (selectedItem.getThingType() == ThingType.TOPICS) {
			// No Question is selected, so show feedback fragment in full screen in detail view
			FeedbackDetailFragment<ISavoItem> feedbackDetailFragment = new FeedbackDetailFragment<ISavoItem>();
			Bundle feedbackDetailFragmentBundle = new Bundle();
			feedbackDetailFragmentBundle.putInt(FeedbackDetailFragment.FEEDBACK_ICON_ID, R.drawable.questions_blank);
			feedbackDetailFragmentBundle.putString(FeedbackDetailFragment.FEEDBACK_TITLE,
					getResources().getString(R.string.feedback_question_title));
			feedbackDetailFragmentBundle.putString(FeedbackDetailFragment.FEEDBACK_DESCRIPTION,
					getResources().getString(R.string.feedback_question_description));
			feedbackDetailFragment.setArguments(feedbackDetailFragmentBundle);
			detailFragment = feedbackDetailFragment;
		} else if (selectedItem.getThingType() == ThingType.QUESTION) {
			// A question gets its own detail fragment built from the Question.
			QuestionDetailFragment questionDetailFragment = QuestionDetailFragment.newInstance((Question) selectedItem);
			detailFragment = questionDetailFragment;
		}
		return detailFragment;
	}

	@Override
	public void onMasterItemSelected(ISavoItem item) {

		// A null item pops the top child back stack entry immediately instead of showing anything.
		if (null == item) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			if (item.getThingType() == ThingType.TOPICS) {

				// add the detail and master fragment here
				final FragmentManager fm = getChildFragmentManager();
				// Registering as a back stack listener here lets onBackStackChanged restore titles
				// when the pushed entry pops.
				fm.addOnBackStackChangedListener(this);
				FragmentTransaction transaction = fm.beginTransaction();
				QuestionsListMasterFragment questionsListMasterFragment = new QuestionsListMasterFragment();
				Topics topics = (Topics) item;
				Bundle questionsListMasterFragmentBundle = new Bundle();
				questionsListMasterFragmentBundle.putInt("selected_topic_id", topics.Id);
				questionsListMasterFragmentBundle.putSerializable("selectedTopic", topics);
				questionsListMasterFragment.setArguments(questionsListMasterFragmentBundle);
				questionsListMasterFragment.setOnMasterItemSelectListener(this);
				// The topic's questions list replaces the master pane, receiving the topic both as
				// an id and as a serialized object.
				transaction.replace(R.id.fragment_master_container, questionsListMasterFragment);

				// add blank page in detail view if devicetype is tablet
				if (isMultipane) {
					transaction.replace(R.id.fragment_detail_container, getDetailFragment(item));
				}

				// Adding to the back stack lets back return to the previous list, and the count
				// change drives onBackStackChanged.
				transaction.addToBackStack(null);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();

				// Saved so onBackStackChanged can show the topic name again when one entry
				// remains.
				actionBarTitleTopicInPhone = topics.Name;

				// Show the topic name in the action bar right away
				setActionBarCustomTitleAndSubtitle(actionBarTitleTopicInPhone, null);
				// set drawer indicator to back arrow
				updateNavigationDrawerIndicatorState(false);
			} else if (item.getThingType() == ThingType.QUESTION) {

				// change action bar title when device type is phone
				final boolean isPhone = getResources().getString(R.string.device_type).equals(
						getResources().getString(R.string.phone));
				// Phones show a fixed detail title; other devices keep the current title and show
				// the question's title as the subtitle.
				if (isPhone) {
					setActionBarCustomTitleAndSubtitle(
							getResources().getString(R.string.action_bar_title_questions_detail_view_phone), null);
				} else {
					String questionTitle = ((Question) item).Title;
					setActionBarCustomTitleAndSubtitle(getActionBarCustomTitle(), questionTitle);
				}
				// set drawer indicator to back arrow
				updateNavigationDrawerIndicatorState(false);

				// Only question items reach the base implementation; topics are handled entirely
				// above.
				super.onMasterItemSelected(item);
			}
		}

	}

	@Override
	public void onBackStackChanged() {

		final FragmentManager fm = getChildFragmentManager();
		// A count of 0 resets to the plain questions title with the hamburger indicator, a count
		// of 1 shows the saved topic title with a back arrow, and larger counts change nothing.
		int bsc = fm.getBackStackEntryCount();
		if (bsc == 0) {
			setActionBarCustomTitleAndSubtitle(getResources().getString(R.string.action_bar_title_questions), null);
			// set drawer indicator back to hamburger icon
			updateNavigationDrawerIndicatorState(true);
		} else if (bsc == 1) {
			// On phones a null saved title is replaced by the questions title and kept for later;
			// on other devices null is passed through.
			if ((null == actionBarTitleTopicInPhone) && getResources().getString(R.string.device_type).equals(getResources().getString(R.string.phone))) {
				actionBarTitleTopicInPhone = getResources().getString(R.string.action_bar_title_questions);
			}
			setActionBarCustomTitleAndSubtitle(actionBarTitleTopicInPhone, null);
			// set drawer indicator to back arrow
			updateNavigationDrawerIndicatorState(false);
		}
	}
}
