/*
 * Provides a comment field with a post button. A text watcher keeps the button hidden while the
 * field is empty and disabled while it holds only whitespace. A tap hides the keyboard, hands the
 * text to CommentListener and empties the field, which through the watcher hides the button again.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;

public class AddCommentView extends RelativeLayout implements View.OnClickListener{

    //region Objects

    private EditText addCommentEditText = null;
    private Button addCommentButton = null;
    private CommentListener commentListener = null;

    //endregion

    //region Constructors, etc

    public AddCommentView(Context context) {
        super(context);
        init();
    }

    public AddCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    //endregion

    //region Private Methods

    private void init() {
        inflate(getContext(), R.layout.view_add_comment, this);
        addCommentEditText = (EditText) findViewById(R.id.add_comment_edit_text);
        // The watcher reads addCommentButton, which is looked up only below, so the field's text
        // must not change before that lookup.
        addCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only input, such as three spaces, count as empty: the
                // button is then visible but disabled.
                int lengthWithoutSpaces = addCommentEditText.getText().toString().trim().length();
                if (lengthWithoutSpaces > 0){
                    addCommentButton.setEnabled(true);
                }
                else{
                    addCommentButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Visibility uses the raw length rather than the trimmed one, so any character,
                // even a single space, shows the button.
                if (s.length() == 0) {
                    addCommentButton.setVisibility(View.GONE);
                }
                else {
                    addCommentButton.setVisibility(View.VISIBLE);
                }
            }
        });
        addCommentButton = (Button) findViewById(R.id.add_comment_button);
        addCommentButton.setOnClickListener(this);
    }

    //endregion

    //region View.OnClickListener Overridden Methods

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through the field's window token before the comment is handed
        // on.
        imm.hideSoftInputFromWindow(addCommentEditText.getWindowToken(), 0);

        // Notify Comment Posted .
        if (commentListener != null) {
            // The text is passed on untrimmed; for example "a\nb" reaches the listener as "a b".
            String comment = addCommentEditText.getText().toString().replaceAll("\n", " ");  // NOTE: Newlines are replaced with spaces.
            commentListener.onCommentPosted(comment);
        }

        // The field is cleared even when no listener is set, and the watcher then hides and
        // disables the button.
        addCommentEditText.setText("");
    }

    //endregion

    //region Inner Classes

    public interface CommentListener {
        public void onCommentPosted(String comment);
    }

    //endregion

}
