/*
 * Static UI helpers: an information alert with one neutral button built through
 * SavoAlertDialogFragment's builder, hiding the soft keyboard, and walking a nested fragment's
 * parent chain up to its outermost fragment or that fragment's activity.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.galladex.android.apps.mobile.R;

public class UIHelper {

    public static void showInformationAlert(Context context, String title, String message, String btnOK) {
        UIHelper.showInformationAlert(context, title, message, btnOK, null, null);
    }

    /**
     * When no button listener is given, an empty one is supplied so the neutral button is always
     * set. The cancel listener is attached only when given.
     */
    public static void showInformationAlert(Context context, String title, String message, String btnOK, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        SavoAlertDialogFragment.SavoDialogFragmentBuilder dialogBuilder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(R.drawable.alert_dialog_icon);
        if(buttonListener != null) {
            dialogBuilder.setNeutralButton(btnOK, buttonListener);
        }
        else {
            dialogBuilder.setNeutralButton(btnOK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        if(cancelListener != null) {
            dialogBuilder.setOnCancelListener(cancelListener);
        }
        dialogBuilder.show();
    }

    /**
     * Any exception is swallowed. For example, when no view has focus, getCurrentFocus returns
     * null and the call does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {}
    }

    /**
     * Walks up getParentFragment until none is left. For a child fragment inside a parent
     * fragment, this returns the parent's activity. A null fragment gives null.
     */
    public static FragmentActivity getParentActivity(Fragment fragment) {
        Fragment parHost = fragment;
        Fragment top = null;
        while(parHost != null) {
            top = parHost;
            parHost = parHost.getParentFragment();
        }

        return top != null ? top.getActivity() : null;
    }

    /**
     * The same walk, but it returns the outermost fragment itself: the given fragment if it has no
     * parent, and null for null.
     */
    public static Fragment getParentFragment(Fragment fragment) {
        Fragment parHost = fragment;
        Fragment top = null;
        while(parHost != null) {
            top = parHost;
            parHost = parHost.getParentFragment();
        }

        return top;
    }
}
