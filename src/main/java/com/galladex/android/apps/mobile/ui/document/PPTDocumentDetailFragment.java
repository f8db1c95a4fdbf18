/*
 * Shows a presentation document as paged preview images, with an optional animated HTML5 view.
 * updateViews fills the thumbnail gallery and a PreviewPagerView. When the downloaded file has an
 * HTML5 package, it opens the encrypted cache through DecryptionManager and loads the
 * PreviewWebView once onDecryptionStatusChanged reports success. A ViewSwitcher shows the web view
 * only while HTML5 is present, animation is on and decryption has not failed; otherwise it shows
 * the pager. Page changes and thumbnail taps are mirrored across the pager, web view, gallery and
 * page-counter text, and a menu popup toggles isAnimationOn.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.util.HashMap;

public class PPTDocumentDetailFragment extends DocumentDetailFragment implements PreviewView.PageChangeListener,
        ThumbnailGalleryView.ThumbnailSelectedListener, CompoundButton.OnCheckedChangeListener,
        DecryptionManager.IDecryptionStatusListener {
	private static final long serialVersionUID = 6250770990368686897L;
	/**
	 * Child indices of the ViewSwitcher; they must match the order of its children in the layout.
	 */
	private static final int VIEW_PAGER = 0;
    private static final int VIEW_HTML5 = 1;
    /**
     * Id of the animation menu item; the popup also looks up a view with this id to use as its
     * anchor.
     */
    private static final int MENU_ANIMATION = 10;

    private ViewSwitcher viewSwitcher = null;
    private ViewGroup bottomView;

    private PreviewPagerView documentPagerView = null;
    private PreviewWebView documentWebView = null;
    private ThumbnailGalleryView thumbnailView = null;
    private TextView currentPageTextView = null;

    private ImageButton toggleNotesButton = null;

    private PopupWindow toggleAnimationPopup = null;

    private Boolean isHTML5Present = false;
    private Boolean isAnimationOn = true;
    /**
     * The last page handled by onPageChange; -1 means none yet, so the first report is always
     * processed.
     */
    private int lastPageIndex;
    private boolean isCalledForDecryption;
    /**
     * Keeps the web view from being loaded again when setupHTML5Document runs on later updates
     * after decryption.
     */
    private boolean mIsHtml5Opened;

    public static PPTDocumentDetailFragment newInstance(Document document) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("Document", document);
        PPTDocumentDetailFragment pptDocumentDetailFragment = new PPTDocumentDetailFragment();
        pptDocumentDetailFragment.setArguments(arguments);

        return pptDocumentDetailFragment;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// documentWebView is assigned in getContentView, so resume and pause rely on the view
    	// already existing.
    	documentWebView.resumePreviewWebView();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	documentWebView.pausePreviewWebView();
    }

    @Override
    public void onDestroy() {
        // The decrypted item is closed only if this fragment opened it; kit items need the kit id
        // as well.
        if (isCalledForDecryption) {
            if (document.assetKitId == null) {
                DecryptionManager.getInstance().closeItem(document.getId(), this);
            }
            else {
                DecryptionManager.getInstance().closeItem(document.getId(), document.assetKitId, this);
            }
        }
        documentWebView.resetPreviewWebView();
        super.onDestroy();
    }

    @Override
    protected View getContentView(LayoutInflater inf, ViewGroup container) {
        View rootView = inf.inflate(R.layout.fragment_ppt_document_detail, container, false);
        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.animationSwitcher);
        documentPagerView = (PreviewPagerView) rootView.findViewById(R.id.viewPptPager);
        documentWebView = (PreviewWebView) rootView.findViewById(R.id.viewPptWebview);
        bottomView = (ViewGroup) rootView.findViewById(R.id.bottomView);
        thumbnailView = (ThumbnailGalleryView) rootView.findViewById(R.id.viewThumbnail);
        currentPageTextView = (TextView) rootView.findViewById(R.id.currentPageText);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inf = LayoutInflater.from(getActivity());
        toggleNotesButton = (ImageButton) inf.inflate(R.layout.view_document_detail_overlay_buttons, null);
        toggleNotesButton.setOnClickListener(this);
        toggleNotesButton.setImageResource(R.drawable.notes_off_icon);

        // Sets the bottom bar's visibility to match the current fullscreen state each time the
        // view is created.
        if(isInFullscreen)
            bottomView.setVisibility(View.GONE);
        else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The toggle appears only when the drawer is not open over MainActivity, an HTML5 package
        // exists, and decryption has not failed.
        if ((getActivity().getClass() != MainActivity.class || !SavoConf.IS_DRAWER_OPEN)
                && isHTML5Present && error != SavoError.DECRYPTION_ERROR) {
            MenuItem menuItem = menu.add(Menu.NONE, MENU_ANIMATION,
                    101, getResources().getString(R.string.menu_toggle_animation));
            menuItem.setIcon(isAnimationOn ? R.drawable.animation_on : R.drawable.animation_off);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //animation toggle
        if (item.getItemId() == MENU_ANIMATION) {
            showToggleAnimationPopup(item);
        }

        // The animation item still falls through to the base handler after the popup is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initialize() {
        // The page tracker and the HTML5-loaded flag go back to their unset values before the base
        // initialization runs.
        lastPageIndex = -1;
        mIsHtml5Opened = false;

        super.initialize();

        documentPagerView.setPageChangeListener(this);
        documentWebView.setPageChangeListener(this);

        thumbnailView.setThumbnailSelectedListener(this);
    }

    @Override
    protected void updateViews() {
        // Without previews nothing is paged. A downloaded document gets a file-not-found message;
        // any other document gets preview-unavailable.
        if (document.isPreviewPresent()) {
            super.updateViews();
            // Recomputed on every update, so a download that completes later can turn HTML5 on.
            isHTML5Present = isHTML5PresentForDocument();
            if (isHTML5Present) {
                setupHTML5Document();
            }
            thumbnailView.loadPreviews(document);
            documentPagerView.loadPreviews(document);

            // Example: with shouldLoadFromLastPage and 12 previews the page is 11 and the counter
            // shows 12 of 12; otherwise the pager keeps its current page.
            int currentPage = shouldLoadFromLastPage ? document.getPreviewsCount() - 1 : documentPagerView.getCurrentPage();
            currentPageTextView.setText(getCurrentPageText(currentPage));

            showPPTView();

            // Page 0 is the default, so only other pages are pushed to the pager, web view and
            // gallery.
            if (currentPage != 0) {
                documentPagerView.selectPage(currentPage);
                documentWebView.selectPage(currentPage);
                thumbnailView.selectThumbnail(currentPage);
            }
        }
        else {
            if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                savoMessageView.showMessage(getResources().getString(R.string.asset_file_not_found_error), null, R.drawable.no_preview_blank);
            }
            else {
                savoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null, R.drawable.no_preview_blank);
            }

            showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == toggleNotesButton){
            //toggle Notes view, not implemented yet
        }
    }

    @Override
    protected boolean isItemAtLastPage() {
        // When documentApiDataSource is set, both boundary checks return true. Otherwise the HTML5
        // view is never at the last page, and the pager is, for example with 5 previews, only at
        // index 4.
        if (documentApiDataSource == null) {
            if (viewSwitcher.getDisplayedChild() == VIEW_HTML5) {
                return false;
            }
            else {
                return documentPagerView != null && documentPagerView.getCurrentPage() == (document.getPreviewsCount() - 1);
            }
        }
        return true;
    }

    @Override
    protected boolean isItemAtFirstPage() {
        if (documentApiDataSource == null) {
            // The HTML5 view never counts as the first page; the pager counts only at index 0.
            return (viewSwitcher.getDisplayedChild() != VIEW_HTML5) && (documentPagerView != null && documentPagerView.getCurrentPage() == 0);
        }
        return true;
    }

    @Override
    public void onPageChange(int pageNumber) {
        // Repeated reports of the same page are dropped, so each change updates the gallery and
        // the counter once.
        if (lastPageIndex != pageNumber) {
            lastPageIndex = pageNumber;
            thumbnailView.selectThumbnail(pageNumber);
            currentPageTextView.setText(getCurrentPageText(pageNumber));
            // With animation on the pager is synced; with it off, the web view is synced instead,
            // but only if HTML5 exists.
            if (isAnimationOn) {
                documentPagerView.selectPage(pageNumber);
            }
            else if (isHTML5Present) {
                documentWebView.selectPage(pageNumber);
            }
        }
    }

    @Override
    public void onThumbnailSelected(int position) {
        // A thumbnail tap always moves the pager, and moves the web view only when HTML5 exists.
        currentPageTextView.setText(getCurrentPageText(position));
        documentPagerView.selectPage(position);
        if (isHTML5Present) {
            documentWebView.selectPage(position);
        }
    }

    /**
     * Pages are zero-based internally; for example index 2 of 10 previews passes 3 and 10 to the
     * format string. Returns null when there are no previews.
     */
    private String getCurrentPageText(int currentPage) {
        String currentPageText = null;

        if (document.isPreviewPresent()) {
            currentPageText = String.format(
                    getResources().getString(R.string.current_page_text),
                    currentPage + 1, document.getPreviewsCount());
        }

        return currentPageText;
    }

    private boolean isHTML5PresentForDocument() {
    	// HTML5 counts as present only for a completed download whose cached location resolves to
    	// an encrypted HTML5 path.
    	if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
    		String html5Path = FilePathUtil.RelativePathResolver.getHtml5EncryptedFilePath(document.getCachedFileLocation());
    		if (html5Path != null) {
    			return true;
    		}
    	}
    	return false;
    }

    private void setupHTML5Document() {
        // Later calls load the web view only once the item is decrypted and not yet opened. The
        // first call shows the loading view and starts decryption.
        if (isCalledForDecryption) {
            boolean isItemDecrypted = document.assetKitId == null ?
                    DecryptionManager.getInstance().isItemDecrypted(document.getId()) :
                        DecryptionManager.getInstance().isItemDecrypted(document.getId(), document.assetKitId);
            if (isItemDecrypted) {

                if (!mIsHtml5Opened) {
                    loadHTML5Document();
                }
            }
        }
        else {
            showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);

            isCalledForDecryption = true;

            if (document.assetKitId == null) {
                DecryptionManager.getInstance().openItem(document.getId(),
                        document.getCryptId(), document.cachedFileLocation, this);
            }
            else {
                DecryptionManager.getInstance().openItem(document.getId(), document.assetKitId,
                        document.getCryptId(), document.cachedFileLocation, this);
            }
        }
    }

    private void loadHTML5Document() {
        // Set first so that repeated setupHTML5Document calls skip loading again.
        mIsHtml5Opened = true;
        documentWebView.loadPreviews(document);
        // The web view starts on the pager's page, so switching views keeps the position.
        int currentPage = documentPagerView.getCurrentPage();
        if (currentPage != 0) {
            documentWebView.selectPage(currentPage);
        }
    }

    private void showPPTView() {
        // Example: HTML5 present, no decryption error and animation on gives VIEW_HTML5; if any of
        // the three fails, VIEW_PAGER is shown.
        if (isHTML5Present && error != SavoError.DECRYPTION_ERROR && isAnimationOn) {
            viewSwitcher.setDisplayedChild(VIEW_HTML5);
        }
        else {
            viewSwitcher.setDisplayedChild(VIEW_PAGER);
        }
    }

    private void showToggleAnimationPopup(MenuItem item) {
        Context currentContext = getActiveContext();
        // An Activity is needed both for the inflater and to find the menu anchor, so the popup is
        // skipped without one.
        if( currentContext == null || (currentContext instanceof Activity == false))
            return;

        Activity activity = (Activity)currentContext;
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_animation_toggle, null);
        Switch toggleAnimationSwitch = (Switch)view.findViewById(R.id.toggleAnimationSwitch);
        toggleAnimationSwitch.setChecked(isAnimationOn);
        toggleAnimationSwitch.setOnCheckedChangeListener(this);

        toggleAnimationPopup = new PopupWindow(getActivity());
        toggleAnimationPopup.setContentView(view);
        toggleAnimationPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        toggleAnimationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        toggleAnimationPopup.setFocusable(true);

        View menuAnchorView = activity.findViewById(MENU_ANIMATION);
        toggleAnimationPopup.showAsDropDown(menuAnchorView);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Rebuilding the options menu refreshes the on/off icon, and showPPTView switches views at
        // once to match the new state.
        isAnimationOn = checked;
        Context currentContext = getActiveContext();
        if (currentContext != null && currentContext instanceof Activity) {
            Activity contextActivity = (Activity)currentContext;
            contextActivity.invalidateOptionsMenu();
        }
        showPPTView();

        //dismiss popup
        toggleAnimationPopup.dismiss();

    }

    @Override
    protected void showFullScreen() {
        super.showFullScreen();
        bottomView.setVisibility(View.GONE);
    }

    @Override
    protected void hideFullScreen() {
        super.hideFullScreen();
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDecryptionStatusChanged(DecryptionManager.DecryptionStatus decryptionStatus, SavoError error) {
        if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED) {
            showView(DetailFragment.DetailViewType.DETAIL_CONTENT_VIEW);
            // On success the web view is loaded. On failure DECRYPTION_ERROR is recorded and
            // animation is turned off before update, so showPPTView and the menu condition both
            // exclude the HTML5 view.
            if (error == null) {
                loadHTML5Document();
            }
            else {
                this.error = SavoError.DECRYPTION_ERROR;

                isAnimationOn = false;
                this.update();

            }
        }
        else if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED){
            showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);
        }
    }

    @Override
    protected void sendNewRelicViewedEvent() {
        HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(getActivity());

        attributes.put("assetId", document.Id);
        if (document.Library != null) {
            attributes.put("libraryId", document.Library.Id);
        }

        attributes.put("mimeType", document.getMimeType());
        // pagesViewed reports the pager's zero-based current page at the time the event is sent.
        attributes.put("pagesViewed", documentPagerView.getCurrentPage());

        NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, attributes);
    }
}
