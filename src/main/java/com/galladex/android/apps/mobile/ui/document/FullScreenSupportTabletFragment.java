package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterDetailFragment;
import com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout;

/**
 * FullScreenSupportTabletFragment
 *
 * @param <T>
 */
public abstract class FullScreenSupportTabletFragment<T> extends DetailFragment<T> implements
        FullScreenPreviewInteraction.IFullScreenPreviewInteractionCallback, View.OnClickListener,
        GestureInterceptLayout.OnGestureInterceptListener {

    /**
     * Argument keys read in onCreate. Both values default to false when they are absent.
     */
    public static final String KEY_IS_IN_FULLSCREEN = "FSSTF::keyIsInFullscreen";

    public static final String KEY_IS_INSIDE_MY_PRESENTATION_KIT = "FSSTF::keyIsInsideMyPresentationKit";

    protected ImageButton buttonFullScreenToggler;

    protected LinearLayout layoutOverlayButtons;

    protected boolean isInFullscreen;

    private AutoHideOverlayButtonCountDownTimer countDownTimer;

    protected boolean isFullScreenOverlayLayoutVisible;

    protected boolean isAssetSwitcherOverlayLayoutVisible;

    protected boolean mIsInsideMyPresentationKit;

    /**
     * Direction values passed to IAssetSwitcherHandler.onSwitchItem.
     */
    public static final int SWITCH_TO_PREVIOUS_ASSET = -1;

    public static final int SWITCH_TO_NEXT_ASSET = 1;

    private LinearLayout mLayoutAssetSwitcherButtons;

    private ImageButton mButtonSwitchToNextAsset;

    private ImageButton mButtonSwitchToPreviousAsset;

    protected IDetailFragmentFullScreenRequestHandler detailFragmentFullScreenRequestHandler;

    protected IAssetSwitcherHandler mAssetSwitcherHandler;

    /**
     * @param handler
     */
    public void setDetailFragmentFullScreenRequestHandler(IDetailFragmentFullScreenRequestHandler handler) {
        this.detailFragmentFullScreenRequestHandler = handler;
    }

    /**
     * @param handler
     */
    public void setAssetSwitcherHandler(IAssetSwitcherHandler handler) {
        mAssetSwitcherHandler = handler;
    }

    public interface IDetailFragmentFullScreenRequestHandler {

        void exitFullScreen();

        void enterFullScreen();
    }

    public interface IAssetSwitcherHandler {

        void onSwitchItem(int switchDirection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // default value
        Bundle bundleArguments = getArguments();
        // With no arguments both flags stay false, so the fragment starts out not fullscreen and
        // outside the presentation kit.
        if (bundleArguments != null) {
            mIsInsideMyPresentationKit = bundleArguments.getBoolean(KEY_IS_INSIDE_MY_PRESENTATION_KIT, false);
            isInFullscreen = bundleArguments.getBoolean(KEY_IS_IN_FULLSCREEN, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // only set up the full screen buttons and initialize fullscreen
        // when in tablet mode
        if (SavoConf.isDeviceTablet) {

            // Add listener to frame layout
            mainLayout.setOnGestureInterceptListener(this);

            // Order matters: initFullScreen uses the toggle button and the switcher layout, and
            // both are created by these two setup calls.
            setupFullscreenOverlayButtons();
            setupAssetSwitcherOverlayButtons();
            initFullScreen();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == buttonFullScreenToggler) {
            if (isInFullscreen)
                hideFullScreen();
            else
                showFullScreen();
        }

        // This is a separate check from the toggle check above, but a single click matches at most
        // one of the buttons.
        if (v == mButtonSwitchToNextAsset) {
            switchItem(SWITCH_TO_NEXT_ASSET);
        } else if (v == mButtonSwitchToPreviousAsset) {
            switchItem(SWITCH_TO_PREVIOUS_ASSET);
        }
    }

    /**
     * Method to switch to the previous/next item based on
     * the value of switchDirection passed.
     * @param switchDirection
     */
    private void switchItem(int switchDirection) {
        if (mAssetSwitcherHandler != null) {
            mAssetSwitcherHandler.onSwitchItem(switchDirection);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout.OnGestureInterceptListener
     * #onSingleTapDetected()
     */
    @Override
    public void onSingleTapDetected() {
        // Taps only act in fullscreen. Visible overlays are hidden at once; hidden ones are shown
        // and the auto-hide timer restarts.
        if (isInFullscreen) {
            if (layoutOverlayButtons.getVisibility() == View.VISIBLE)
                hideOverlayLayoutButtons();
            else
                autoHideLayoutOverlayButtons();
        }
    }
       
    /*
     * (non-Javadoc)
     * 
     * @see com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout.
     * OnGestureInterceptListener#onSlideToLeft()
     */
    @Override
    public void onSlideToLeft() {
        // A swipe only moves to the next asset when the last page is shown. With the default
        // isItemAtLastPage that never happens, so subclasses must override it.
        if (mAssetSwitcherHandler != null && isItemAtLastPage()) {
            mAssetSwitcherHandler.onSwitchItem(SWITCH_TO_NEXT_ASSET);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout.
     * OnGestureInterceptListener#onSlideToRight()
     */
    @Override
    public void onSlideToRight() {
        if (mAssetSwitcherHandler != null && isItemAtFirstPage()) {
            mAssetSwitcherHandler.onSwitchItem(SWITCH_TO_PREVIOUS_ASSET);
        }
    }
    
    /**
     * Subclasses return true when the last page of the item is shown.
     */
    protected boolean isItemAtLastPage() {
        // Default behavior is not at last page
        return false;
    }
    
    /**
     * Subclasses return true when the first page of the item is shown.
     */
    protected boolean isItemAtFirstPage() {
        // Default behavior is not at first page
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction.
     * IFullScreenPreviewInteractionCallback#syncView(android.os.Bundle)
     */
    @Override
    public void syncView(Bundle bundle) {
        // This method should be handled by the sub class
    }
    
    @Override
    public boolean onBackButtonPressed() {
        // Consumes the back press only while in fullscreen and still attached to an activity.
        // Otherwise the event is left to the caller.
        if (isInFullscreen && getActivity() != null) {
            hideFullScreen();
            return true;
        } else
            return false;
    }

    @Override
    public Context getActiveContext() {
        // When nested, the parent fragment's activity is returned. That is the context
        // FullScreenPreviewInteraction compares against when it routes back presses and sync
        // calls.
        FragmentActivity activity = getActivity();
        // if the parent fragment is not null
        if(getParentFragment() != null)
            // get the activity from the parent fragement
            activity = getParentFragment().getActivity();

        return activity;
    }

    private void initFullScreen() {
        // Rebuilds the fullscreen state from the flags when the view is recreated, including flags
        // passed in through the arguments.
        if (!isInFullscreen) {
            buttonFullScreenToggler.setImageResource(R.drawable.fullscreen_icon);
            // Hide asset switcher overlay buttons
            hideAssetSwitcherLayoutOverlayButtons();
        } else {
            buttonFullScreenToggler.setImageResource(R.drawable.fullscreen_exit_icon);
            // If this is being used as an individual detail (non-MID)
            if (!(getParentFragment() instanceof MasterDetailFragment)) {
                // Remove WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // Add WindowManager.LayoutParams.FLAG_FULLSCREEN
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Hide the action bar
                getActivity().getActionBar().hide();
            }

            // add new preview reference
            FullScreenPreviewInteraction.addNewPreviewRef(this);
            // Applies the overlay visibility recorded by the setup methods. Both visible starts
            // the auto-hide timer; both hidden keeps them hidden.
            if (isAssetSwitcherOverlayLayoutVisible && isFullScreenOverlayLayoutVisible) {
                // If Fullscreen Overlay Buttons and Asset Switcher Overlay Buttons
                // are in visible state.
                autoHideLayoutOverlayButtons();
            } else if (!isAssetSwitcherOverlayLayoutVisible && !isFullScreenOverlayLayoutVisible) {
                // If Fullscreen Overlay Buttons and Asset Switcher Overlay Buttons
                // are in hide state.
                hideOverlayLayoutButtons();
            } else if (!isAssetSwitcherOverlayLayoutVisible) {
                // If Asset Switcher Overlay Buttons are in hide state.
                hideAssetSwitcherLayoutOverlayButtons();
            } else  if (isAssetSwitcherOverlayLayoutVisible) {
                // If Asset Switcher Overlay Buttons are in show state.
                autoHideLayoutOverlayButtons();
            } else if (!isFullScreenOverlayLayoutVisible) {
                // If Fullscreen Overlay Buttons are in hide state.
                hideFullScreenLayoutOverlayButtons();
            } else  if (isFullScreenOverlayLayoutVisible) {
                // If Fullscreen Overlay Buttons are in show state.
                autoHideFullScreenLayoutOverlayButtons();
            }
        }
    }

    private void showLayoutOverlayButtons() {
        // The pending timer is cancelled so it cannot hide the overlay that has just been shown.
        if (countDownTimer != null)
            countDownTimer.cancel();

        // show layout overlay
        layoutOverlayButtons.setVisibility(View.VISIBLE);
        if (mIsInsideMyPresentationKit) {
            mLayoutAssetSwitcherButtons.setVisibility(View.VISIBLE);
        }
    }

    private void showFullscreenLayoutOverlayButtons() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        // show layout overlay
        layoutOverlayButtons.setVisibility(View.VISIBLE);
    }

    private void hideOverlayLayoutButtons() {
        // hide the overlay layout
        layoutOverlayButtons.setVisibility(View.GONE);
        if (mIsInsideMyPresentationKit) {
            mLayoutAssetSwitcherButtons.setVisibility(View.GONE);
        }
    }

    private void hideFullScreenLayoutOverlayButtons() {
        // hide the overlay layout
        layoutOverlayButtons.setVisibility(View.GONE);
    }

    private void hideAssetSwitcherLayoutOverlayButtons() {
        if (mIsInsideMyPresentationKit) {
            mLayoutAssetSwitcherButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the show methods, this does not cancel the timer here;
     * restartCountDownToHideOverlayLayouts does that.
     */
    private void autoHideLayoutOverlayButtons() {
        // show Layout Overlay Button
        layoutOverlayButtons.setVisibility(View.VISIBLE);
        // show Asset Switcher Layout Overlay Button
        if (mIsInsideMyPresentationKit) {
            mLayoutAssetSwitcherButtons.setVisibility(View.VISIBLE);
        }
        // restart the timer
        restartCountDownToHideOverlayLayouts(LayoutOverlayType.ALL_OVERLAY);
    }

    private void autoHideFullScreenLayoutOverlayButtons() {
        // show Layout Overlay Button
        layoutOverlayButtons.setVisibility(View.VISIBLE);
        // restart the timer
        restartCountDownToHideOverlayLayouts(LayoutOverlayType.FULLSCREEN_OVERLAY);
    }
    
    private enum LayoutOverlayType {
        FULLSCREEN_OVERLAY, ASSET_SWITCHER_OVERLAY, ALL_OVERLAY;
    }

    /**
     * An existing timer is reused and keeps the overlay type it was created with. The type passed
     * on later calls is then ignored.
     */
    private void restartCountDownToHideOverlayLayouts(LayoutOverlayType layoutOverlayType) {
        if (countDownTimer == null) {
            countDownTimer = new AutoHideOverlayButtonCountDownTimer(layoutOverlayType);
            countDownTimer.start();
        } else {
            countDownTimer.cancel();
            // Cancel followed by start gives a full new 2000 ms before the overlays hide.
            countDownTimer.start();
        }
    }
    
    /**
     * Helper method to hide full screen
     */
    protected void hideFullScreen() {
        // The flag is cleared first, so a back press while this runs is no longer consumed.
        isInFullscreen = false;
        // Inside a MasterDetailFragment the window is left to the handler. If no handler is set,
        // only the button and overlays change.
        if (getParentFragment() instanceof MasterDetailFragment) {
            if (detailFragmentFullScreenRequestHandler != null)
                detailFragmentFullScreenRequestHandler.exitFullScreen();
        } else {
        	//remove the full screen flag
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //add flag to make it non-full screen
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getActionBar().show();
        }

        buttonFullScreenToggler.setImageResource(R.drawable.fullscreen_icon);
        // Show fullscreen overlay buttons
        showFullscreenLayoutOverlayButtons();
        // remove preview ref from the list
        FullScreenPreviewInteraction.removePreviewRef(this);
        // Hide Asset switcher overlay buttons
        hideAssetSwitcherLayoutOverlayButtons();
    }

    /**
     * Helper method to show full screen
     */
    protected void showFullScreen() {
        isInFullscreen = true;
        if (getParentFragment() instanceof MasterDetailFragment) {
            if (detailFragmentFullScreenRequestHandler != null)
                detailFragmentFullScreenRequestHandler.enterFullScreen();
        } else {
            getActivity().getActionBar().hide();
         // Add WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Remove WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        buttonFullScreenToggler.setImageResource(R.drawable.fullscreen_exit_icon);
        // enable auto hide feature
        autoHideLayoutOverlayButtons();
        // add preview interaction ref
        FullScreenPreviewInteraction.addNewPreviewRef(this);
    }

    /**
     * Method to set up the fullscreen overlay buttons.
     */
    private void setupFullscreenOverlayButtons() {
        // remember whether the previous overlay buttons were visible
        if (layoutOverlayButtons != null) {
            // When the view is recreated, the field still holds the previous layout, so its
            // visibility is read before it is replaced.
            isFullScreenOverlayLayoutVisible = layoutOverlayButtons.getVisibility() == View.VISIBLE;
        }

        // create the view
        layoutOverlayButtons = new LinearLayout(getActivity());
        // Aligns the toggle button to the right edge of layoutOverlay, which is assumed to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // inflate the fullscreen toggle button
        buttonFullScreenToggler = (ImageButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_document_detail_overlay_buttons, null);
        buttonFullScreenToggler.setOnClickListener(this);
        layoutOverlayButtons.addView(buttonFullScreenToggler, 0);
        layoutOverlay.addView(layoutOverlayButtons, params);
    }

    /**
     * Method to setup
     * Previous Asset Switcher
     * and Next Asset Switcher
     */
    private void setupAssetSwitcherOverlayButtons() {
        // only setup the overlay buttons for tablet
        if (mIsInsideMyPresentationKit && SavoConf.isDeviceTablet) {
            // Defaults to visible on first setup. It is overwritten below when a previous switcher
            // layout exists.
            isAssetSwitcherOverlayLayoutVisible = true;
            // remember whether the previous switcher buttons were visible
            if (mLayoutAssetSwitcherButtons != null) {
                isAssetSwitcherOverlayLayoutVisible = mLayoutAssetSwitcherButtons.getVisibility() == View.VISIBLE;
            }

            // create the view
            mLayoutAssetSwitcherButtons = new LinearLayout(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mLayoutAssetSwitcherButtons.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            mLayoutAssetSwitcherButtons.setLayoutParams(params);

            // init next/previous asset switcher
            mButtonSwitchToNextAsset = (ImageButton) LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_document_detail_overlay_buttons, null);
            mButtonSwitchToNextAsset.setImageResource(R.drawable.ic_next_item);
            mButtonSwitchToNextAsset.setContentDescription(getString(R.string.switch_to_next_asset));
            mButtonSwitchToNextAsset.setOnClickListener(this);
            mButtonSwitchToPreviousAsset = (ImageButton) LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_document_detail_overlay_buttons, null);
            mButtonSwitchToPreviousAsset.setImageResource(R.drawable.ic_previous_item);
            mButtonSwitchToPreviousAsset.setContentDescription(getString(R.string.switch_to_previous_asset));
            mButtonSwitchToPreviousAsset.setOnClickListener(this);

            // The previous button is added at index 0 and the next button at index 1, so previous
            // sits left of next.
            mLayoutAssetSwitcherButtons.addView(mButtonSwitchToPreviousAsset, 0);
            mLayoutAssetSwitcherButtons.addView(mButtonSwitchToNextAsset, 1);
            layoutOverlay.addView(mLayoutAssetSwitcherButtons);
        }
    }
    
    /**
     * 
     * AutoHideOverlayButtonCountDownTimer
     * 
     * {@link CountDownTimer} implementation
     * to hide overlay buttons after 2 SECs
     *
     */
    private class AutoHideOverlayButtonCountDownTimer extends CountDownTimer {
        private static final int AUTO_HIDE_AFTER_MS = 2000;

        private LayoutOverlayType mLayoutOverlayType;

        public AutoHideOverlayButtonCountDownTimer(LayoutOverlayType layoutOverlayType) {
            // The tick interval equals the duration, so onTick does no useful work. Only onFinish
            // matters, after 2000 ms.
            super(AUTO_HIDE_AFTER_MS, AUTO_HIDE_AFTER_MS);

            mLayoutOverlayType = layoutOverlayType;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // nop
        }

        @Override
        public void onFinish() {
            // onFinish runs on the main thread, so it is allowed to change view visibility
            // directly.
            switch (mLayoutOverlayType) {
                case FULLSCREEN_OVERLAY:
                    // hide full screen overlay buttons
                    layoutOverlayButtons.setVisibility(View.GONE);
                    break;
                case ASSET_SWITCHER_OVERLAY:
                    // hide asset switcher overlay buttons
                    if (mIsInsideMyPresentationKit) {
                        mLayoutAssetSwitcherButtons.setVisibility(View.GONE);
                    }
                    break;
                case ALL_OVERLAY:
                    // hide the overlay layout
                    layoutOverlayButtons.setVisibility(View.GONE);
                    if (mIsInsideMyPresentationKit) {
                        mLayoutAssetSwitcherButtons.setVisibility(View.GONE);
                    }
                    break;
            }            
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment#getTitle()
     */
    @Override
    public String getTitle() {
        return "FullScreen Asset View";
    }
}
