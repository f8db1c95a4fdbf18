/*
 * Header view listing the user's question topics in a child ListView, each row showing the topic
 * name and, when known, its question count. setMyQuestionTopics must run before
 * updateMyQuestionTopics, which only redraws the same list, so callers change that list in place
 * and then call it.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Topics;

import java.util.ArrayList;

public class MyQuestionTopicsViewHeader extends LinearLayout {

	private ListView mMyQuestionsListView;
	
	private MyQuestionTopicHeaderAdapter mMyQuestionTopicHeaderAdapter;
	private Context mContext;
	
	public MyQuestionTopicsViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child ListView exists only once inflation has finished, so it is looked up here and
		// not in the constructor.
		initHeaderView();
	}
	
	public void setMyQuestionTopics(ArrayList<Topics> myQuestionTopics) {
		// Each call replaces the adapter, which holds the caller's list by reference.
		mMyQuestionTopicHeaderAdapter = new MyQuestionTopicHeaderAdapter(myQuestionTopics);
		mMyQuestionsListView.setAdapter(mMyQuestionTopicHeaderAdapter);
	}

	public void updateMyQuestionTopics() {
		mMyQuestionTopicHeaderAdapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mMyQuestionsListView.setOnItemClickListener(listener);
	}
	
	private void initHeaderView() {
		mMyQuestionsListView = (ListView) findViewById(R.id.myQuestionsList);
	}
	
	////////////////////////////////////////////
	/////////////////// Adapter ///////////////
	////////////////////////////////////////////
	
	public class MyQuestionTopicHeaderAdapter extends BaseAdapter {

		private ArrayList<Topics> myQuestionTopics;
		
		public MyQuestionTopicHeaderAdapter(ArrayList<Topics> myQuestionTopics) {
			this.myQuestionTopics = myQuestionTopics;
		}
		
		@Override
		public int getCount() {
			return myQuestionTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return myQuestionTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated against the list view for its layout params but not attached; the list
				// view adds the row itself.
				convertView = inflater.inflate(R.layout.view_question_topic_item, mMyQuestionsListView, false);
			}
			
			TextView textViewTopicName = (TextView) convertView.findViewById(R.id.textViewTopicName);
			Topics t = myQuestionTopics.get(position);
			// A QuestionsCount of -1 shows the name alone; otherwise the count is appended, so
			// Sales with 3 becomes Sales (3).
			if (t.QuestionsCount == -1) {
				textViewTopicName.setText(String.format("%s", t.Name));
			} else {
				textViewTopicName.setText(String.format("%s (%d)", t.Name, t.QuestionsCount));
			}
			return convertView;
		}

	}
}
