/*
 * Shows an alert dialog inside a support DialogFragment. The nested SavoDialogFragmentBuilder
 * collects the texts, icon, flags and listeners, and newInstance stores it in the fragment
 * arguments. onCreateDialog reads it back and passes it to the inner SavoBuilder along with an
 * inflated custom view. SavoBuilder.create adds show and dismiss hooks that save a session
 * timestamp when the current tenant has MobileSessionPin set. The fragment's onDismiss and
 * onCancel overrides pass those events on to the listeners held in the builder.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;

import java.io.Serializable;

public class SavoAlertDialogFragment extends DialogFragment {

    /**
     * A new instance is made on every onCreateDialog call, so nothing from an earlier dialog
     * carries over.
     */
    private SavoAlertDialog.SavoBuilder mBuilder = null;

    /**
     * Read from the arguments in onCreateDialog. onDismiss and onCancel dereference it without a
     * null check, so they rely on onCreateDialog having run first.
     */
    private SavoDialogFragmentBuilder savoDialogFragmentBuilder;

    private static final String KEY_SAVO_DIALOG_FRAGMENT_BUILDER = "key_savo_dialog_fragment_builder";


    /**
     * The builder is passed through the arguments Bundle instead of a constructor, so the fragment
     * can be recreated from its arguments. Its transient fields do not survive if the Bundle is
     * serialized.
     */
    public static SavoAlertDialogFragment newInstance(SavoDialogFragmentBuilder savoDialogFragmentBuilder) {
        SavoAlertDialogFragment fragment = new SavoAlertDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SAVO_DIALOG_FRAGMENT_BUILDER, savoDialogFragmentBuilder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only on first creation; a recreated fragment keeps whatever retain setting it already
        // had.
        if (savedInstanceState == null) {
            setRetainInstance(false);
        }
        // Read on every creation, so a restored fragment uses the builder held in its arguments,
        // possibly one without listeners or Context.
        savoDialogFragmentBuilder = (SavoDialogFragmentBuilder) getArguments().getSerializable(KEY_SAVO_DIALOG_FRAGMENT_BUILDER);
        mBuilder = new SavoAlertDialog.SavoBuilder(getActivity());
        initializeBuilder();
        return mBuilder.create();
    }

    private void initializeBuilder() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a LinearLayout or this cast fails. A null parent means the
        // view is sized only once the dialog attaches it.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_alert_dialog, null);
        mBuilder.setView(view);
        // A null title leaves the layout's own title text in place.
        if (savoDialogFragmentBuilder.getTitle() != null) {
            TextView titleText = (TextView) view.findViewById(R.id.titleText);
            titleText.setText(savoDialogFragmentBuilder.getTitle());
        }
        // The message view is made visible only when a message is set, so a null message keeps
        // whatever visibility the layout gives it.
        if (savoDialogFragmentBuilder.getMessage() != null) {
            TextView messageText = (TextView) view.findViewById(R.id.messageText);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(savoDialogFragmentBuilder.getMessage());
        }
        // A button is added whenever its text is set, even if its listener is null. A null
        // listener just lets the click dismiss the dialog.
        if (savoDialogFragmentBuilder.getPositiveButtonText() != null) {
            mBuilder.setPositiveButton(savoDialogFragmentBuilder.getPositiveButtonText(), savoDialogFragmentBuilder.getPositiveButtonListener());
        }
        if (savoDialogFragmentBuilder.getNegativeButtonText() != null) {
            mBuilder.setNegativeButton(savoDialogFragmentBuilder.getNegativeButtonText(), savoDialogFragmentBuilder.getNegativeButtonListener());
        }
        // Unlike the positive and negative buttons, the neutral button needs both its text and its
        // listener to be non-null.
        if (savoDialogFragmentBuilder.getNeutralButtonText() != null && savoDialogFragmentBuilder.getNeutralButtonListener() != null) {
            mBuilder.setNeutralButton(savoDialogFragmentBuilder.getNeutralButtonText(), savoDialogFragmentBuilder.getNeutralButtonListener());
        }
        if (savoDialogFragmentBuilder.getDismissListener() != null) {
            mBuilder.setOnDismissListener(savoDialogFragmentBuilder.getDismissListener());
        }
        // -1 is the builder's default and means no icon was chosen.
        if (savoDialogFragmentBuilder.getIcon() != -1) {
            mBuilder.setIcon(savoDialogFragmentBuilder.getIcon());
        }
        // Set on both the AlertDialog builder and the fragment, because the fragment's own
        // cancelable flag also governs the dialog it hosts.
        mBuilder.setCancelable(savoDialogFragmentBuilder.getCancelable());
        setCancelable(savoDialogFragmentBuilder.getCancelable());
        if (savoDialogFragmentBuilder.getOnCancelListener() != null) {
            mBuilder.setOnCancelListener(savoDialogFragmentBuilder.getOnCancelListener());
        }
    }

    /**
     * DialogFragment receives the dialog's dismiss events itself. This override is where the
     * builder's dismiss listener is invoked, after the fragment's own handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (savoDialogFragmentBuilder.getDismissListener() != null) {
            savoDialogFragmentBuilder.getDismissListener().onDismiss(dialog);
        }
    }

    /**
     * Same forwarding as onDismiss, for cancel events such as the back key when the dialog is
     * cancelable.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (savoDialogFragmentBuilder.getOnCancelListener() != null) {
            savoDialogFragmentBuilder.getOnCancelListener().onCancel(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message before super means that tearing down the view does not send
        // the dialog's stored dismiss message.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Holds every option for the dialog and is stored in the fragment arguments. Its listeners and
     * Context are not saved with the arguments, so a dialog restored after the process was killed
     * has its texts but no listeners, and is built on the activity that now hosts it.
     */
    public static class SavoDialogFragmentBuilder implements Serializable {
        /**
         * Defaults to true, so a dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean isCancelable = true;
        private String title;
        private String message;
        private transient DialogInterface.OnClickListener positiveButtonListener;
        private transient DialogInterface.OnClickListener negativeButtonListener;
        private transient DialogInterface.OnClickListener neutralButtonListener;
        private transient DialogInterface.OnDismissListener dismissListener;
        private transient DialogInterface.OnCancelListener onCancelListener;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        /**
         * -1 is the "no icon" value checked in initializeBuilder; any other value is passed to
         * setIcon as a resource id.
         */
        private int iconId = -1;
        /**
         * Used only by show() to find a FragmentActivity; it is null in a deserialized copy.
         */
        private transient Context context;

        public SavoDialogFragmentBuilder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public SavoDialogFragmentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Unlike setTitle, this returns nothing, so it cannot be chained.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public SavoDialogFragmentBuilder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public SavoDialogFragmentBuilder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public SavoDialogFragmentBuilder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener neutralButtonListener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonListener = neutralButtonListener;
            return this;
        }

        public SavoDialogFragmentBuilder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public DialogInterface.OnClickListener getNegativeButtonListener() {
            return negativeButtonListener;
        }

        public DialogInterface.OnClickListener getPositiveButtonListener() {
            return positiveButtonListener;
        }

        public DialogInterface.OnClickListener getNeutralButtonListener() {
            return neutralButtonListener;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return dismissListener;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public String getNeutralButtonText() {
            return neutralButtonText;
        }

        public void setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
        }

        public boolean getCancelable() {
            return isCancelable;
        }

        public void setIcon(int resId) {
            this.iconId = resId;
        }

        public int getIcon() {
            return iconId;
        }

        public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }

        public DialogInterface.OnCancelListener getOnCancelListener() {
            return this.onCancelListener;
        }

        /**
         * Builds the fragment without showing it, leaving the caller to add it to a
         * FragmentManager.
         */
        public SavoAlertDialogFragment create() {
            return SavoAlertDialogFragment.newInstance(this);
        }

        /**
         * The fragment is shown only when the Context is a FragmentActivity; otherwise it is
         * returned without being added. Any exception thrown while adding it is printed and
         * swallowed, so callers get a fragment back either way.
         */
        public SavoAlertDialogFragment show() {
            SavoAlertDialogFragment fragment = this.create();
            if (context != null && context instanceof FragmentActivity) {
                try {
                    fragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }
    }


    /**
     * The constructors only forward to AlertDialog; the class mainly serves as the holder of
     * SavoBuilder.
     */
    private static class SavoAlertDialog extends AlertDialog {

        protected SavoAlertDialog(final Context context) {
            super(context);
        }

        protected SavoAlertDialog(final Context context, final int theme) {
            super(context, theme);
        }

        protected SavoAlertDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public static class SavoBuilder extends AlertDialog.Builder {

            public SavoBuilder(Context context) {
                super(context);
            }

            public SavoBuilder(Context context, int themeResId) {
                super(context, themeResId);
            }

            /**
             * Extends AlertDialog.Builder.create by refreshing the session timestamp when the
             * dialog is shown and when it is dismissed. It also turns off cancel-on-touch-outside.
             */
            @Override
            @NonNull
            public AlertDialog create() {
                AlertDialog dialog = super.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // The tenant is looked up each time the dialog is shown, not when it is
                        // built, so the check uses the settings current at that moment.
                        Tenant tenant = SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant();
                        if (tenant != null && tenant.MobileSessionPin) {
                            SessionTimeoutHandler.getHandler().saveTimestamp();
                        }
                    }
                });
                // This replaces the dismiss listener that super.create() set from the builder.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Tenant tenant = SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant();
                        if (tenant != null && tenant.MobileSessionPin) {
                            SessionTimeoutHandler.getHandler().saveTimestamp();
                        }
                    }
                });
                // Applied after super.create(), so a touch outside never cancels the dialog, even
                // when it is cancelable.
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }

            @Override
            @NonNull
            public AlertDialog show() {
                AlertDialog dialog = this.create();
                dialog.show();
                // The touch listener is attached after show() because getWindow() returns the
                // dialog's window, whose decor view is set up by then.
                dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Tenant tenant = SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant();
                        if (tenant != null && tenant.MobileSessionPin) {
                            SessionTimeoutHandler sessionTimeoutHandler = SessionTimeoutHandler.getHandler();
                            if (sessionTimeoutHandler.isSessionTimeoutEnabled()) {
                                // For a live session, a touch counts as activity and refreshes the
                                // timestamp. For an expired one, the expiry is broadcast instead.
                                if (!sessionTimeoutHandler.isSessionExpired()) {
                                    sessionTimeoutHandler.saveTimestamp();
                                } else {
                                    sessionTimeoutHandler.broadcastSessionExpired();
                                }
                            }
                        }
                        // Returning false leaves the touch unconsumed, so it still goes through
                        // the view's normal handling.
                        return false;
                    }
                });
                return dialog;
            }
        }
    }
}
