/*
 * An abstract fragment that hosts three screens in one ViewFlipper: a content view supplied by the
 * subclass, a loading view and a message view. onCreateView inflates the flipper, adds the
 * subclass content to its container, looks up the loading and message views, and only then calls
 * initialize(). Subclasses then switch screens with showView.
 */
package com.galladex.android.apps.mobile.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.view.SavoLoadingView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

public abstract class QuestionActionFragment extends Fragment {

    /**
     * The order must match the order of the flipper's children, because showView uses the ordinal:
     * CONTENT_VIEW is child 0, LOADING_VIEW is 1 and MESSAGE_VIEW is 2.
     */
    public enum ViewType {
        CONTENT_VIEW,
        LOADING_VIEW,
        MESSAGE_VIEW
    }

    private ViewGroup contentViewContainer;
    protected ViewFlipper viewFlipper;

    protected SavoLoadingView savoLoadingView;
    protected SavoMessageView savoMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive activity re-creation, so this onCreate does not run
        // again on rotation.
        setRetainInstance(true);

        // Keep the soft keyboard hidden when the fragment is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Main frame layout
        viewFlipper = (ViewFlipper) inflater.inflate(R.layout.fragment_question_action, null);

        viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentViewContainer = (ViewGroup) viewFlipper.findViewById(R.id.fragment_content_view);
        // getContentView runs before initialize, so subclasses can rely on their views existing in
        // initialize.
        contentViewContainer.addView(getContentView(inflater, contentViewContainer));

        savoLoadingView = (SavoLoadingView) viewFlipper.findViewById(R.id.savo_loading_view);
        savoMessageView = (SavoMessageView) viewFlipper.findViewById(R.id.savo_message_view);

        // Runs last, after the loading and message views are assigned.
        initialize();

        return viewFlipper;
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initialize();

    protected void hideKeyboard() {
        View focusedView = getActivity().getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showView(ViewType viewType) {
        // For example, MESSAGE_VIEW has ordinal 2 and shows the third child.
        viewFlipper.setDisplayedChild(viewType.ordinal());
    }
}
