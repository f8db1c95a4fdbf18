/*
 * Lists the screens that own a help page and pairs each with the string resource ids of its page
 * title and body text.
 */
package com.galladex.android.apps.mobile.ui.helpscreens;

import com.galladex.android.apps.mobile.R;

import java.io.Serializable;

/**
 * The screens that have a help page. Each type names the string resources of its page title and
 * text. Sent to HelpScreenActivity as a Serializable extra under HELP_SCREEN_TYPE.
 */
public enum HelpScreenType implements Serializable {
    /**
     * As an enum it is serialized by name, so the receiving activity gets this same constant and
     * reads the resource ids of its own build.
     */
    HELP_SCREEN_TYPE_RECENTLY_VIEWED(R.string.help_screen_recently_viewed_title, R.string.help_screen_recently_viewed_text),
    HELP_SCREEN_TYPE_QUESTIONS(R.string.help_screen_questions_title, R.string.help_screen_questions_text),
    HELP_SCREEN_TYPE_USER_PROFILE(R.string.help_screen_user_profile_title, R.string.help_screen_user_profile_text),
    HELP_SCREEN_TYPE_TAG_VIEW(R.string.help_screen_tag_view_title, R.string.help_screen_tag_view_text),
    HELP_SCREEN_TYPE_DOWNLOADS(R.string.help_screen_downloads_title, R.string.help_screen_downloads_text);

    private final int titleResId;
    private final int textResId;

    /**
     * The title id comes first and the text id second; swapping them would put the body text in
     * the heading.
     */
    private HelpScreenType(int titleResId, int textResId) {
        this.titleResId = titleResId;
        this.textResId = textResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getTextResId() {
        return textResId;
    }
}
