/*
 * Builds the Bundle that opens a question screen. ASK_QUESTION stores the topic id and topic item,
 * and REPLY_TO_QUESTION stores the question id and question item; each is stored only when
 * non-null. Both also store the fragment class under "fragmentClassName".
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.os.Bundle;

import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.question.AskQuestionFragment;
import com.galladex.android.apps.mobile.ui.question.ReplyToQuestionFragment;

public class ActivityBundleFactory {
	
public enum ActionType {ASK_QUESTION, REPLY_TO_QUESTION, NONE}

	
	public static Bundle getBundle(Integer targetId,ISavoItem asset,ActionType actType){
		Bundle bun=new Bundle();
		switch(actType){
		case ASK_QUESTION: 
		{
			if(targetId!=null)
				bun.putInt(ActivityConstants.KEY_TOPIC_ID, targetId);
			
			if(asset!=null)
				bun.putSerializable(ActivityConstants.KEY_TOPIC, asset);
			
			bun.putSerializable("fragmentClassName", AskQuestionFragment.class);
			break;
		}
		case REPLY_TO_QUESTION: 
		{
			if(targetId!=null)
				bun.putInt(ActivityConstants.KEY_QUESTION_ID, targetId);
			
			if(asset!=null)
				bun.putSerializable(ActivityConstants.KEY_QUESTION, asset);
			
			bun.putSerializable("fragmentClassName", ReplyToQuestionFragment.class);
			break;
		}
		// NONE returns an empty Bundle, and a null actType throws NullPointerException at the
		// switch.
		default: break;
		
		}
		return bun;
		
		
	}
}
