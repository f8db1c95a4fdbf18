/*
 * Provides a text box with a post button. The button is enabled only while the trimmed text is
 * non-empty. A click swaps the button for a spinner and hands the text to the listener, and the
 * caller calls hideLoading once posting finishes. The in-progress flag is saved and restored, so
 * the spinner survives a state restore.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galladex.android.apps.mobile.R;

public class QuestionActionPosterView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private Button buttonQuestionActionPost;
    private EditText editTextQuestionAction;
    private ProgressBar progressBarQuestionAction;

    private OnActionPostListener onActionPostListener;

    /**
     * Kept in step with the spinner by showLoading and hideLoading so that onSaveInstanceState
     * records it.
     */
    private boolean isInProgress;

    public QuestionActionPosterView(Context context) {
        super(context);
        init(null);
    }

    public QuestionActionPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public QuestionActionPosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER_STATE", super.onSaveInstanceState());
        bundle.putBoolean("IS_IN_PROGRESS", isInProgress);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("SUPER_STATE"));
            isInProgress = bundle.getBoolean("IS_IN_PROGRESS");
            // Only the in-progress case changes the views; otherwise they keep the setup from
            // init.
            if (isInProgress) {
                progressBarQuestionAction.setVisibility(View.VISIBLE);
                buttonQuestionActionPost.setVisibility(View.INVISIBLE);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setOnActionPostListener(OnActionPostListener onActionPostListener) {
        this.onActionPostListener = onActionPostListener;
    }

    public void hideLoading() {
        isInProgress = false;
        progressBarQuestionAction.setVisibility(View.INVISIBLE);
        buttonQuestionActionPost.setVisibility(View.VISIBLE);
        // The button is enabled whatever the current text is.
        buttonQuestionActionPost.setEnabled(true);
    }

    public void showLoading() {
        isInProgress = true;
        progressBarQuestionAction.setVisibility(View.VISIBLE);
        // The button is hidden rather than disabled, so it cannot be clicked again while posting.
        buttonQuestionActionPost.setVisibility(View.INVISIBLE);
    }

    public void setHint(String hint) {
        editTextQuestionAction.setHint(hint);
    }

    public void setMaxHeight(int maxHeight) {
        editTextQuestionAction.setMaxHeight(maxHeight);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_question_action_poster, this);
        buttonQuestionActionPost = (Button) findViewById(R.id.button_question_action_post);
        editTextQuestionAction = (EditText) findViewById(R.id.edit_text_question_action);
        progressBarQuestionAction = (ProgressBar) findViewById(R.id.progress_bar_question_action);

        // The spinner stays hidden and the button disabled until some text is typed.
        progressBarQuestionAction.setVisibility(View.INVISIBLE);

        editTextQuestionAction.addTextChangedListener(this);
        buttonQuestionActionPost.setEnabled(false);
        buttonQuestionActionPost.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text keeps the button disabled; for example, "  " trims to length 0.
        if (editTextQuestionAction.getText().toString().trim().length() > 0) {
            buttonQuestionActionPost.setEnabled(true);
        } else {
            buttonQuestionActionPost.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonQuestionActionPost) {
            showLoading();
            // The text is passed untrimmed.
            String action = editTextQuestionAction.getText().toString();
            if (onActionPostListener != null) {
                onActionPostListener.onActionPost(action);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No implementation
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No implementation
    }

    public interface OnActionPostListener {

        void onActionPost(String action);
    }
}
