/*
 * Hosts one fragment inside a panel that slides in from the right over a dimmed background. The
 * fragment class comes either from the intent's bundle or from a deep link URL pattern, and
 * loadFragmentWithBundle installs it in the sliding container. The slide and dim animators are
 * built only after the first layout, because the start offset needs the panel's measured width.
 * finish() plays them in reverse and only finishes the activity for real when that reverse ends.
 * The isAnimationStarted flag survives recreation, so a restored screen appears already in place
 * instead of sliding in again.
 */
package com.galladex.android.apps.mobile.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.helper.ActivityBundleFactory;
import com.galladex.android.apps.mobile.ui.question.AskQuestionFragment;
import com.galladex.android.apps.mobile.ui.question.ReplyToQuestionFragment;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.io.Serializable;

public class SlidingOverlayActivity extends DeepLinkActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    public static final String KEY_FRAGMENT_CLASS_NAME = "fragmentClassName";

    public static final String KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE = "slidingOverlayActivityBundle";

    private ValueAnimator backgroundAlphaAnimator;
    private ObjectAnimator translateAnimator;

    private boolean isAnimationStarted;

    private View mainContentView;
    private View slidingView;
    private FrameLayout titleView;
    private ImageButton buttonClose;

    /**
     * When false, back presses are ignored. setEnableClose also disables the close button to
     * match.
     */
    private boolean isCloseEnabled = true;


    @Override
    protected void onActivityCreate(Bundle bundle) {
        setContentView(R.layout.activity_sliding_overlay);

        mainContentView = this.findViewById(R.id.layout_main_content_view);
        slidingView = this.findViewById(R.id.layout_sliding);
        titleView = (FrameLayout) this.findViewById(R.id.text_view_title);
        buttonClose = (ImageButton) this.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(this);

        // Layout is deferred until the first global layout, when slidingView has a real width to
        // slide from.
        slidingView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent intent) {

        // A fragment that is already in the container, such as one restored after recreation, is
        // kept rather than replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_sliding_container) == null) {
            Bundle slidingOverlayActivityBundle = intent.getBundleExtra(KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE);

            if (slidingOverlayActivityBundle == null) {
                throw new IllegalArgumentException("Intent does not contain any bundle data with key " + KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE);
            }

            Class fragmentClass;
            // The bundle stores the fragment's Class object itself, which is Serializable. The
            // whole bundle is then passed on as the fragment's arguments.
            Serializable tempClass = slidingOverlayActivityBundle.getSerializable(KEY_FRAGMENT_CLASS_NAME);
            if (tempClass == null) {
                throw new IllegalArgumentException("Bundle does not contains any fragment class name.");
            }

            try {
                // A value of another type fails the cast and is rethrown as
                // IllegalArgumentException.
                fragmentClass = (Class) tempClass;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException(e.getMessage());
            }

            loadFragmentWithBundle(fragmentClass, slidingOverlayActivityBundle);
        }
    }

    @Override
    protected void initializeActivityForDeeplink(Bundle extras) {
        String deepLinkUrl = extras.getString("deepLinkUrl");
        if (deepLinkUrl == null) {
            throw new IllegalArgumentException("Deep Link Bundle does not contain url from deep link");
        }

        String deepLinkUrlPattern = extras.getString("deepLinkUrlPattern");
        if (deepLinkUrlPattern == null) {
            throw new IllegalArgumentException("Deep Link Bundle does not contain url Pattern for deep link url");
        }

        Class fragmentClass = null;
        Bundle fragmentBundle = new Bundle();

        // The patterns are compared as literal strings, not matched against the URL. The URL only
        // supplies the numeric id, and a result of -1 means no id was found.
        if (deepLinkUrlPattern.equalsIgnoreCase(".*/Question/Create[?|/]?.*") ||
                deepLinkUrlPattern.equalsIgnoreCase(".*/Question/Create/[0-9]*.*")) {
            fragmentClass = AskQuestionFragment.class;

            int questionId = SavoURLUtil.getIdFromURL(deepLinkUrl);
            Integer questionIdForAsk = null;
            // Without an id, the ask flow still opens, with a null id in its bundle.
            if (questionId != -1) {
                questionIdForAsk = questionId;
            }

            fragmentBundle = ActivityBundleFactory.getBundle(questionIdForAsk, null, ActivityBundleFactory.ActionType.ASK_QUESTION);
        } else if (deepLinkUrlPattern.equalsIgnoreCase(".*/Question/Index/[0-9]*.*[#]{1}leaveNewComment.*")) {
            fragmentClass = ReplyToQuestionFragment.class;

            int questionId = SavoURLUtil.getIdFromURL(deepLinkUrl);
            if (questionId != -1) {
                fragmentBundle = ActivityBundleFactory.getBundle(questionId, null, ActivityBundleFactory.ActionType.REPLY_TO_QUESTION);
            } else {
                // A link without a question id has nothing to reply to.
                finish();
                return;
            }
        }

        // If no pattern matched, fragmentClass is still null here. loadFragmentWithBundle then
        // fails while creating the fragment and throws IllegalArgumentException.
        loadFragmentWithBundle(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key name is kept as it stands. It holds isAnimationStarted, and when that is true,
        // onGlobalLayout runs the animation with zero duration.
        isAnimationStarted = savedInstanceState.getBoolean("IS_ORIENATION_CHANGED", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_ORIENATION_CHANGED", isAnimationStarted);
    }

    /**
     * Closing always goes through the reverse animation. The real finish happens in that
     * animation's end listener.
     */
    @Override
    public void finish() {
        reverseAnimation();
    }

    @Override
    public void onBackPressed() {
        if (isCloseEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only the first run slides in over getDuration() milliseconds. After recreation, a
        // duration of 0 snaps the panel and background straight to their end state.
        int duration = 0;
        if (!isAnimationStarted) {
            duration = getDuration();
            isAnimationStarted = true;
        }
        createAnimation();
        startAnimation(duration);

        // The listener removes itself so the animation is built and started once. Method names
        // differ before API 16, and any failure during removal is ignored.
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                slidingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
                slidingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
        catch (Exception e) {}

    }

    @Override
    public void onClick(View view) {
        if (view == buttonClose) {
            reverseAnimation();
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // Falls back to a new, unattached View so the call still has a View to read a window token
        // from.
        if (currentFocus == null)
            currentFocus = new View(this);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Replaces any earlier title content with the given view.
     */
    public void setTitleView(View v) {
        titleView.removeAllViews();
        titleView.addView(v);
    }

    public void setEnableClose(boolean enabled) {
        buttonClose.setEnabled(enabled);
        isCloseEnabled = enabled;
    }

    private void loadFragmentWithBundle(Class<? extends Fragment> fragmentClass, Bundle fragmentBundle) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment f = fragmentManager.findFragmentById(R.id.layout_sliding_container);
            // Builds a new instance only when the container is empty or holds a different class,
            // so repeating the same request leaves the current fragment alone. Reflection errors
            // become IllegalArgumentException.
            if (f == null || f.getClass() != fragmentClass) {
                Fragment newFragment = fragmentClass.newInstance();

                if (fragmentBundle != null) {
                    newFragment.setArguments(fragmentBundle);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.layout_sliding_container, newFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private void createAnimation() {
        // The dim goes from 0, which is fully transparent, to black at alpha 120 out of 255.
        int colorFrom = 0;
        int colorTo = Color.argb(120, 0, 0, 0);
        backgroundAlphaAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        backgroundAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mainContentView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        backgroundAlphaAnimator.setInterpolator(getInterpolator());

        // The panel starts one full width to the right, so a 1080-pixel-wide panel begins at
        // translationX 1080 and slides to 0.
        translateAnimator = ObjectAnimator.ofFloat(slidingView, "translationX", slidingView.getWidth(), 0);
        translateAnimator.setInterpolator(getInterpolator());
    }

    private void reverseAnimation() {
        hideKeyboard();

        // Reversing uses the full duration even when the slide-in ran with duration 0 after
        // recreation.
        backgroundAlphaAnimator.setDuration(getDuration());
        translateAnimator.setDuration(getDuration());

        backgroundAlphaAnimator.reverse();
        translateAnimator.reverse();

        // The listener is added after reverse() has started, and it still fires when that run
        // ends.
        backgroundAlphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Calls the base finish directly, because this class's finish() would start the
                // reverse animation again. Passing 0 and 0 to overridePendingTransition turns off
                // the system exit transition, since the slide has already played.
                SlidingOverlayActivity.super.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    private void startAnimation(int duration) {
        backgroundAlphaAnimator.setDuration(duration);
        translateAnimator.setDuration(duration);

        backgroundAlphaAnimator.start();
        translateAnimator.start();
    }

    private int getDuration() {
        return 250;
    }

    private Interpolator getInterpolator() {
        return new LinearInterpolator();
    }
}
