/*
 * Shows a document's preview images in a swipeable pager, with a thumbnail strip and a "page x of
 * n" label underneath. getContentView finds the views, initialize wires this fragment as listener
 * of both the pager and the thumbnail strip, and updateViews loads the content. The fragment
 * relays page changes between them, so a swipe moves the thumbnail selection and a thumbnail tap
 * moves the pager, and the label follows both. The bottom strip is hidden while in full screen.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;

/**
 * Used to display the preview images of a document
 *
 */

public class PreviewGalleryDetailFragment extends DocumentDetailFragment implements PreviewView.PageChangeListener, ThumbnailGalleryView.ThumbnailSelectedListener {
    /**
     * Set in getContentView; initialize, updateViews and the full-screen methods rely on them
     * being non-null.
     */
    private PreviewPagerView documentPagerView = null;
    private ThumbnailGalleryView thumbnailView = null;
    private TextView currentPageTextView = null;
    private ViewGroup bottomView;

    /**
     * @param document The document whose previews are to be displayed
     * @return A new instance of fragment PreviewGalleryDetailFragment
     */
    public static PreviewGalleryDetailFragment newInstance(Document document) {
        PreviewGalleryDetailFragment documentDetailFragment = new PreviewGalleryDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Document", document);
        documentDetailFragment.setArguments(args);
        return documentDetailFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_gallery_preview_detail, container, false);
        documentPagerView = (PreviewPagerView) view.findViewById(R.id.viewPreviewPager);
        bottomView = (ViewGroup)view.findViewById(R.id.bottomView);
        thumbnailView = (ThumbnailGalleryView) view.findViewById(R.id.viewThumbnail);
        currentPageTextView = (TextView) view.findViewById(R.id.currentPageText);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //bottomView should not be visible in fullscreen mode
        if(isInFullscreen){
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The fragment listens to both views so that it can keep the other one and the page label
        // in step.
        documentPagerView.setPageChangeListener(this);
        thumbnailView.setThumbnailSelectedListener(this);
    }

    @Override
    protected void updateViews() {
        super.updateViews();

        // With previews present, both views are loaded from the document and the label shows the
        // pager's current page.
        if (document.isPreviewPresent()) {
            thumbnailView.loadPreviews(document);

            documentPagerView.loadPreviews(document);

            // The last page index is the preview count minus one; for 8 previews, page 7 is
            // selected.
            if(shouldLoadFromLastPage){
                documentPagerView.selectPage(document.getPreviewsCount() - 1);
            }

            currentPageTextView.setText(getCurrentPageText(documentPagerView.getCurrentPage()));
        } else {
            // Without previews the thumbnail strip is still given the document, the pager drops
            // its adapter and a message is shown. A completed download with no previews reports
            // the file as not found; any other status reports previews as unavailable.
            thumbnailView.loadPreviews(document);
            documentPagerView.unloadPreviews();

            if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                savoMessageView.showMessage(getResources().getString(R.string.asset_file_not_found_error), null, R.drawable.no_preview_blank);
            } else {
                savoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null, R.drawable.no_preview_blank);
            }

            showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);
        }
    }

    @Override
    protected boolean isItemAtLastPage() {
        // Because && binds tighter than ||, this is true whenever documentApiDataSource is set.
        // Otherwise it needs an existing pager whose page equals the preview count minus one.
        return documentApiDataSource != null || documentPagerView != null && documentPagerView.getCurrentPage() == document.getPreviewsCount() - 1;
    }

    @Override
    protected boolean isItemAtFirstPage() {
        return documentApiDataSource != null || documentPagerView != null && documentPagerView.getCurrentPage() == 0;
    }

    @Override
    public void onPageChange(int pageNumber) {
        // A pager swipe moves the thumbnail selection and updates the label.
        thumbnailView.selectThumbnail(pageNumber);
        currentPageTextView.setText(getCurrentPageText(pageNumber));
    }

    @Override
    public void onThumbnailSelected(int thumbnailNumber) {
        // A thumbnail tap moves the pager to the same zero-based index and updates the label.
        documentPagerView.selectPage(thumbnailNumber);
        currentPageTextView.setText(getCurrentPageText(thumbnailNumber));
    }

    private String getCurrentPageText(int pageNumber) {
        if (document.isPreviewPresent()) {
            // The zero-based index is shown one-based, so index 0 of 5 previews formats with 1 and
            // 5. Without previews the label is an empty string.
            return String.format(getResources().getString(R.string.current_page_text), pageNumber + 1, document.getPreviewsCount());
        }

        return "";
    }

    @Override
    protected void showFullScreen() {
        super.showFullScreen();

        //bottomView should not be visible in fullscreen mode
        bottomView.setVisibility(View.GONE);
    }

    @Override
    protected void hideFullScreen() {
        super.hideFullScreen();

        //bottomView should be visible when in non fullscreen mode
        bottomView.setVisibility(View.VISIBLE);
    }
}
