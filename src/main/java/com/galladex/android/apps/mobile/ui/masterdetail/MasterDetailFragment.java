/*
 * Hosts a master list and its detail as nested child fragments, side by side on tablets or swapped
 * within one container on phones. init seeds the children, the master reports selections through
 * onMasterItemSelected, and each selection replaces the detail; while the fragment is paused the
 * commit is deferred. On tablets a detail can ask for expanded or full-screen mode. The fragment
 * then slides its content left by the master plus separator width while widening it, and in full
 * screen it also hides the action bar and status bar. The instance is retained, so the mode flags
 * survive recreation, and onViewCreated reapplies them without animation.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.custompage.CustomPageDetailFragment;
import com.galladex.android.apps.mobile.ui.document.FullScreenSupportTabletFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.MainActivityBaseFragment;
import com.galladex.android.apps.mobile.util.SLog;

import java.util.List;

/**
 * T is the master item type; each selected T is turned into a detail fragment by
 * getDetailFragment.
 */
public abstract class MasterDetailFragment<T> extends MainActivityBaseFragment
        implements OnMasterItemSelectListener<T>, FragmentManager.OnBackStackChangedListener, FullScreenSupportTabletFragment.IDetailFragmentFullScreenRequestHandler, CustomPageDetailFragment.IDetailFragmentExpandCollapseRequestHandler {


    /**
     * True only when the device_type string resource reads exactly "TABLET". The side-by-side
     * detail container and every layout animation depend on it.
     */
    protected boolean isMultipane;

    /**
     * isInFullScreen and isExpanded record the requested mode so that onViewCreated can restore it
     * after the view is rebuilt.
     */
    protected boolean isInFullScreen;
    private boolean isExpanded;
    /**
     * Holds the action bar height captured just before the bar is hidden in full screen, so
     * exitFullScreenInTablet can shrink the content by the same amount it grew.
     */
    private int actionBarHeight;
    protected ViewGroup contentView;
    private TextView textViewActionBarTitle;
    private TextView textViewActionBarSubTitle;
    private TextView textViewActionBarTitleSeparator;
    /**
     * Title and subtitle text are kept apart from the text views. They can then be reapplied to
     * recreated views and saved into the instance state bundle.
     */
    private String actionBarTitleText;
    private String actionBarSubtitleText;

    private boolean isPaused;

    /**
     * A selection made while paused is held here and committed in onResume. Only the latest one is
     * kept, because each deferred selection overwrites the previous one.
     */
    private FragmentTransaction pendingFragmentTransaction;


    /**
     * Called with each selected item, and once with null to fill the tablet detail pane before any
     * selection, so implementations must accept null.
     */
    protected abstract DetailFragment<? extends T> getDetailFragment(T data);

    /**
     * Called only when no child fragment tagged masterFragmentTag exists yet.
     */
    protected abstract MasterFragment<T> getMasterFragment();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the mode flags, title text and deferred transaction across
        // configuration changes, while the view itself is still rebuilt.
        setRetainInstance(true);
        isMultipane = getResources().getString(R.string.device_type).equals("TABLET");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_master_detail, container, false);
        // Child fragments are set up first. setupActionBar then reapplies the stored title to the
        // possibly new action bar custom view.
        init();
        setupActionBar();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring a retained expanded or full-screen mode needs the laid-out width, which is
        // still 0 here. The change is applied on the first global layout pass that reports a
        // positive width, with duration 0 so it jumps straight to the final state. Full screen
        // already includes expansion, so only one branch runs.
        if (isMultipane) {
            if (isInFullScreen) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView.getWidth() > 0) {
                            enterFullScreenInTablet(0);
                            // Remove this ViewTreeObserver.OnGlobalLayoutListener directly after the view width is gotten
                            if (Build.VERSION.SDK_INT >= 16) {
                                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
            } else if (isExpanded) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView.getWidth() > 0) {
                            enterExpandedInTablet(0);
                            // Remove this ViewTreeObserver.OnGlobalLayoutListener directly after the view width is gotten
                            if (Build.VERSION.SDK_INT >= 16) {
                                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each child gets the result, so the master or detail fragment that started an activity
        // sees it; null entries in the child list are skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by onMasterItemSelected, which must not commit a transaction once the fragment is
        // paused, since its state may already be saved.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
        // Commits the selection deferred by onMasterItemSelected now that committing is allowed
        // again, then clears it so it runs only once.
        if (pendingFragmentTransaction != null) {
            pendingFragmentTransaction.commit();
            pendingFragmentTransaction = null;
            SLog.log(Log.DEBUG, "SAVO::MasterDetailFragment", "pending fragment transaction committed.");
        }
    }

    @Override
    public void onDestroy() {
        // Drops a deferred transaction that never got a resume to commit it.
        pendingFragmentTransaction = null;
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under fixed keys that onViewStateRestored reads back.
        outState.putString("ACTION_BAR_TITLE", actionBarTitleText);
        outState.putString("ACTION_BAR_SUBTITLE", actionBarSubtitleText);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null subtitle is restored as null, which hides the separator. The title is pushed only
        // when one was saved.
        if (savedInstanceState != null) {
            actionBarTitleText = savedInstanceState.getString("ACTION_BAR_TITLE");
            actionBarSubtitleText = savedInstanceState.getString("ACTION_BAR_SUBTITLE");
            if (actionBarTitleText != null) {
                // If the fragment was restored, then need to set the title and subtitle on the Action bar.
                setActionBarCustomTitleAndSubtitle(actionBarTitleText, actionBarSubtitleText);
            }

        }
    }


    @Override
    public void onMasterItemSelected(T data) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // On tablets the detail container is replaced in place under detailFragmentTag, with no
        // back-stack entry. A detail that supports full-screen or expand requests gets this
        // fragment as its handler.
        if (isMultipane) {
            DetailFragment<? extends T> detailFragment = getDetailFragment(data);

            if (detailFragment instanceof FullScreenSupportTabletFragment) {
                ((FullScreenSupportTabletFragment) detailFragment).setDetailFragmentFullScreenRequestHandler(this);
            }

            if (detailFragment instanceof CustomPageDetailFragment) {
                ((CustomPageDetailFragment) detailFragment).setDetailFragmentExpandCollapseRequestHandler(this);
            }

            fragmentTransaction.replace(R.id.fragment_detail_container, detailFragment, "detailFragmentTag");
        } else {
            fragmentTransaction.replace(R.id.fragment_master_container, getDetailFragment(data));
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Example: a tap that arrives after onPause stores its transaction, and onResume commits
        // it. A second tap while still paused replaces the first.
        if (!isPaused) {
            fragmentTransaction.commit();
        } else {
            SLog.log(Log.DEBUG, "SAVO::MasterDetailFragment", "saved fragment transaction to commit it when activity resumed.");
            pendingFragmentTransaction = fragmentTransaction;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = super.onOptionsItemSelected(item);

        // Home pops the child back stack, which on phones returns from a detail to the master. On
        // tablets nothing is on that stack, so nothing changes. The value returned is still the
        // superclass result.
        if (item.getItemId() == android.R.id.home) {
            getChildFragmentManager().popBackStackImmediate();
        }

        return returnValue;
    }

    protected void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayUseLogoEnabled(false);

        // An existing custom view is reused. The tag marks it as already set up for the title and
        // subtitle layout, so layout params and setCustomView are applied only to a new or foreign
        // view.
        View customView = actionBar.getCustomView();
        if (customView == null) {
            customView = getActivity().getLayoutInflater().inflate(R.layout.view_action_bar_title_subtitle, null);
        }
        if (customView.getTag() == null || !customView.getTag().equals("ACTION_BAR_TITLE_SUBTITLE")) {
            customView.setTag("ACTION_BAR_TITLE_SUBTITLE");
            int gravity;
            // The title block is centred when device_type equals the phone string and aligned to
            // the start otherwise.
            if (getResources().getString(R.string.device_type).equals(getResources().getString(R.string.phone))) {
                gravity = Gravity.CENTER;
            } else {
                gravity = Gravity.START;
            }

            customView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
            actionBar.setCustomView(customView);
        }

        // The text views are looked up on every call because the custom view may be a different
        // instance after recreation; the stored text is then applied to them.
        textViewActionBarTitle = (TextView) customView.findViewById(R.id.text_view_action_bar_title);
        textViewActionBarSubTitle = (TextView) customView.findViewById(R.id.text_view_action_bar_sub_title);
        textViewActionBarTitleSeparator = (TextView) customView.findViewById(R.id.text_view_action_bar_title_separator);

        setActionBarCustomTitleAndSubtitle(actionBarTitleText, actionBarSubtitleText);
    }

    public void setActionBarCustomTitleAndSubtitle(String title, String subtitle) {
        // The text is stored first, so a call made before setupActionBar still shows once the
        // views exist.
        actionBarTitleText = title;
        actionBarSubtitleText = subtitle;

        if (textViewActionBarTitle != null) {
            textViewActionBarTitle.setText(title);
        }
        // The separator is shown only when there is a subtitle. It is looked up from the same
        // layout as the subtitle view, so one null check covers both.
        if (textViewActionBarSubTitle != null) {
            if (subtitle != null) {
                textViewActionBarTitleSeparator.setVisibility(View.VISIBLE);
            } else {
                textViewActionBarTitleSeparator.setVisibility(View.GONE);
            }
            textViewActionBarSubTitle.setText(subtitle);
        }
    }

    /**
     * Reads the displayed text, so setupActionBar must have run first.
     */
    protected String getActionBarCustomTitle() {
        return textViewActionBarTitle.getText().toString();
    }

    protected void updateNavigationDrawerIndicatorState(boolean enable) {
        // The flag reaches the inherited drawer enabler only on phones; on other devices the call
        // does nothing.
        if (getResources().getString(R.string.device_type).equals(getResources().getString(R.string.phone))) {
            if (navigationDrawerEnabler != null) {
                navigationDrawerEnabler.updateNavigationDrawerState(enable);
            }
        }
    }

    private void init() {
        // Child fragments survive recreation, so the master is created only when no fragment
        // carries its tag. The listener is attached in either case so that selections reach this
        // fragment.
        Fragment masterFragment = getChildFragmentManager().findFragmentByTag("masterFragmentTag");
        if (masterFragment == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            masterFragment = getMasterFragment();
            fragmentTransaction.replace(R.id.fragment_master_container, masterFragment, "masterFragmentTag");
            fragmentTransaction.commit();
        }

        if (masterFragment instanceof MasterFragment) {
            ((MasterFragment) masterFragment).setOnMasterItemSelectListener(this);
        }

        // The placeholder detail from getDetailFragment(null) gets no full-screen or expand
        // handler; handlers are wired only on selection.
        if (isMultipane && getChildFragmentManager().findFragmentByTag("detailFragmentTag") == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_detail_container, getDetailFragment(null), "detailFragmentTag");
            fragmentTransaction.commit();
        }

    }

    @Override
    public void enterFullScreen() {
        // The flag is set first so a rebuilt view restores this mode in onViewCreated.
        // User-triggered changes animate over getDuration.
        isInFullScreen = true;
        enterFullScreenInTablet(getDuration());
    }

    @Override
    public void exitFullScreen() {
        isInFullScreen = false;
        exitFullScreenInTablet(getDuration());
    }

    @Override
    public void enterExpanded() {
        isExpanded = true;
        enterExpandedInTablet(getDuration());
    }

    @Override
    public void enterCollapsed() {
        isExpanded = false;
        enterCollapsedInTablet(getDuration());
    }

    public void enterFullScreenInTablet(long animationDuration) {
        if (isMultipane) {

            // Full screen builds on the expanded layout and also grows the height. Example: with
            // density 2.0, a 96 px action bar and a 1500 px tall view, the height becomes 1596 px
            // plus twice the status bar constant.
            enterExpandedInTablet(animationDuration);

            // Captured before hide so that exit can subtract the same value.
            actionBarHeight = getActivity().getActionBar().getHeight();

            // Grow the content by the action bar height plus 25dp for the status bar.
            contentView.getLayoutParams().height = contentView.getHeight() + actionBarHeight + ((int) (getResources().getDisplayMetrics().density * SavoConf.STATUS_BAR_HEIGHT_IN_DP));
            getActivity().getActionBar().hide();
            // FLAG_FULLSCREEN hides the status bar, and FLAG_FORCE_NOT_FULLSCREEN is cleared
            // because it would otherwise override it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }


    /**
     * Make the screen full width and shift the visible part of the layout left in order to show the detail ( and hide the master part )
     *
     * @param animationDuration
     */
    public void enterExpandedInTablet(long animationDuration) {
        if (isMultipane) {

            // Dimension resources come back in pixels. The slide and the widening share the same
            // distance, duration and interpolator, so the right edge stays put as the content
            // moves left. Example: master 320 px, separator 2 px, width 1280 px. Translation runs
            // from 0 to -322 and width from 1280 to 1602, leaving the master off screen and the
            // detail filling the 1280 px screen.
            final float masterLayoutWidth = getResources().getDimension(R.dimen.master_layout_width);
            final float separatorLayoutWidth = getResources().getDimension(R.dimen.separator_dimens);
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0, -(masterLayoutWidth + separatorLayoutWidth));
            translateXAnimator.setDuration(animationDuration);
            translateXAnimator.setInterpolator(getInterpolator());
            translateXAnimator.start();

            ValueAnimator widthAnimator = ValueAnimator.ofFloat(contentView.getWidth(), contentView.getWidth() + masterLayoutWidth + (separatorLayoutWidth));
            // Width is set through layout params with a layout request on every frame, because a
            // View has no width property to animate the way translation is animated.
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    contentView.getLayoutParams().width = (int) value;
                    contentView.requestLayout();
                }
            });

            widthAnimator.setDuration(animationDuration);
            widthAnimator.setInterpolator(getInterpolator());
            widthAnimator.start();
        }
    }

    public void exitFullScreenInTablet(long animationDuration) {
        if (isMultipane) {

            // Undoes enterFullScreenInTablet in reverse: collapse, give back the height, restore
            // the window flags, then show the bar again.
            enterCollapsedInTablet(animationDuration);

            // Uses the height saved on entry. The collapse end listener later sets the height to
            // MATCH_PARENT as well.
            contentView.getLayoutParams().height = contentView.getHeight() - actionBarHeight - ((int) (getResources().getDisplayMetrics().density * SavoConf.STATUS_BAR_HEIGHT_IN_DP));
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getActionBar().show();
        }
    }

    /**
     * Make the visible part of the layout go back to its initial position and decrease the width of the screen so that the other part
     * ( with the master portion ) becomes visible.
     *
     * @param animationDuration
     */
    public void enterCollapsedInTablet(long animationDuration) {
        if (isMultipane) {

            final float masterLayoutWidth = getResources().getDimension(R.dimen.master_layout_width);
            final float separatorLayoutWidth = getResources().getDimension(R.dimen.separator_dimens);
            // Mirrors enterExpandedInTablet: translation runs from -(master + separator) back to
            // 0, and width shrinks by the same amount, e.g. from 1602 px back to 1280 px.
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, -(masterLayoutWidth + separatorLayoutWidth), 0);
            translateXAnimator.setDuration(animationDuration);
            translateXAnimator.setInterpolator(getInterpolator());
            translateXAnimator.start();

            ValueAnimator widthAnimator = ValueAnimator.ofFloat(contentView.getWidth(), contentView.getWidth() - (masterLayoutWidth + separatorLayoutWidth));
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    contentView.getLayoutParams().width = (int) value;
                    contentView.requestLayout();
                }
            });

            widthAnimator.setInterpolator(getInterpolator());
            widthAnimator.setDuration(animationDuration);
            widthAnimator.start();

            // Once the shrink ends, width and height return to MATCH_PARENT. The content then
            // follows its parent again instead of keeping the fixed pixel sizes set during the
            // animation.
            widthAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.requestLayout();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }


            });


        }
    }

    private Interpolator getInterpolator() {
        // A fresh interpolator for each animator, easing both in and out.
        return new AccelerateDecelerateInterpolator();
    }


    private long getDuration() {
        // Animation length in milliseconds for user-requested mode changes; restoration in
        // onViewCreated passes 0 instead.
        return 250;
    }

}
