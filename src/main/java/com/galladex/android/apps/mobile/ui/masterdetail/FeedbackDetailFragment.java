/*
 * A detail fragment whose only output is a message: initialize reads a title, a description and an
 * icon id from its arguments, shows them in the shared message view and switches the flipper to
 * that view.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A detail fragment that shows a feedback message, e.g. when the specific item has no detail view.
 * 
 */
public class FeedbackDetailFragment<T> extends DetailFragment<T> {

    /**
     * Argument keys that DetailFragmentFactory fills when it builds its fallback fragment.
     */
    public static String FEEDBACK_TITLE = "title";
    public static String FEEDBACK_DESCRIPTION = "description";
    public static String FEEDBACK_ICON_ID = "icon_id";

    @Override
    protected void initialize() {
        Bundle args = getArguments();
        // Without arguments no message is set and the displayed pane is left unchanged.
        if (args != null) {
            String title = args.getString(FEEDBACK_TITLE);
            String description = args.getString(FEEDBACK_DESCRIPTION);
            // getInt yields 0 when the key is absent.
            int iconId = args.getInt(FEEDBACK_ICON_ID);
            savoMessageView.showMessage(title, description, iconId);
            showView(DetailViewType.DETAIL_MESSAGE_VIEW);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // A blank placeholder, since all visible content comes from the message view.
        View view = new View(getActivity());
        return view;
    }
}
