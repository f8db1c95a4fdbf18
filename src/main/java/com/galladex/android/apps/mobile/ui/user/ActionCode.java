/*
 * Lists the tap actions a profile field row can attach to its value, including none.
 */
package com.galladex.android.apps.mobile.ui.user;

public enum ActionCode {
    ACTION_CALL,
    ACTION_VOICE_VIDEO_CALL,
    ACTION_MAIL,
    ACTION_MAP,
    ACTION_NONE
}
