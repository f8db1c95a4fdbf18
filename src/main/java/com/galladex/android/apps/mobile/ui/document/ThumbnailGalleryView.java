/*
 * Shows a horizontal strip of thumbnail images, one per preview page of a document, and marks one
 * of them as selected. loadPreviews supplies the document and refreshes the adapter, which binds
 * each position to the document's thumbnail URL and activates the item at selectedPosition. A tap
 * reports the item's position to ThumbnailSelectedListener. The highlight moves only when the
 * owner calls selectThumbnail, so the caller decides which page is selected.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;

public class ThumbnailGalleryView extends RelativeLayout implements View.OnClickListener {

    //region Members

    private RecyclerView horizontalRecyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private PreviewsAdapter previewsAdapter = null;
    private Document document = null;
    /**
     * Adapter position of the highlighted thumbnail; onBindViewHolder compares each bound position
     * with it.
     */
    private int selectedPosition = 0;
    private ThumbnailSelectedListener thumbnailSelectedListener = null;

    //endregion

    //region Constructors, etc.

    public ThumbnailGalleryView(Context context) {
        super(context);
        initView();
    }

    public ThumbnailGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThumbnailGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ThumbnailSelectedListener getThumbnailSelectedListener() {
        return thumbnailSelectedListener;
    }
    public void setThumbnailSelectedListener(ThumbnailSelectedListener thumbnailSelectedListener) {
        this.thumbnailSelectedListener = thumbnailSelectedListener;
    }

    //endregion

    //region Public Methods

    public void loadPreviews(Document document) {
        this.document = document;
        // Rebinds every item, so thumbnails and the highlight follow the new document.
        previewsAdapter.notifyDataSetChanged();
    }

    public void selectThumbnail(int page) {
        // Both the old and the new position are rebound so one loses and the other gains the
        // activated state; moving from 2 to 5 rebinds items 2 and 5 and scrolls 5 into view.
        int prevSelectedIndex = selectedPosition;
        selectedPosition = page;
        previewsAdapter.notifyItemChanged(prevSelectedIndex);
        horizontalRecyclerView.smoothScrollToPosition(selectedPosition);
        previewsAdapter.notifyItemChanged(selectedPosition);
    }

    //endregion

    //region Private Methods

    private void initView() {
        inflate(getContext(), R.layout.view_thumbnail_gallery, this);
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontalRecyclerView);
        // The strip's size does not depend on the adapter's contents, so item changes do not force
        // the RecyclerView itself to be laid out again.
        horizontalRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView.setLayoutManager(layoutManager);

        previewsAdapter = new PreviewsAdapter();
        horizontalRecyclerView.setAdapter(previewsAdapter);
    }

    private void loadPreview(PreviewSlide previewSlide, String url) {
        previewSlide.loadPreview(url);
    }

    //endregion

    //region View.OnClickListener Delegate Methods

    @Override
    public void onClick(View v) {
        // Every clicked view is a PreviewSlide item of this strip, so its child position is the
        // page index; selectedPosition is not changed here.
        int childPosition = horizontalRecyclerView.getChildPosition(v);
        if (thumbnailSelectedListener != null) {
            thumbnailSelectedListener.onThumbnailSelected(childPosition);
        }
    }

    //endregion

    //region Inner Classes

    private class PreviewsAdapter extends RecyclerView.Adapter<PreviewSlideViewHolder> {

        @Override
        public PreviewSlideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            PreviewSlide preview = new PreviewSlide(getContext());
            preview.setOnClickListener(ThumbnailGalleryView.this);
            // Every item gets the fixed thumbnail width and container height from the dimension
            // resources, truncated to whole pixels.
            RelativeLayout.LayoutParams layoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.thumbnail_width), (int) getResources().getDimension(R.dimen.thumbnail_container_height));
            preview.setLayoutParams(layoutParams);
            PreviewSlideViewHolder holder = new PreviewSlideViewHolder(preview);
            return holder;
        }

        @Override
        public void onBindViewHolder(PreviewSlideViewHolder viewHolder, int i) {
            PreviewSlide previewSlide = (PreviewSlide) viewHolder.itemView;
            String thumbnailPreviewUrl = document.getPreviewUrlForPageIndex(i, DocumentPreviewType.THUMBNAIL);

            // The tag holds the URL last loaded into this possibly recycled slide, so rebinding
            // for a selection change, or reusing a slide for the same page, skips loading the
            // image again.
            Object tag = previewSlide.getTag();
            if (tag == null || !(tag instanceof String) || !thumbnailPreviewUrl.equals((String) tag)) {
                previewSlide.setTag(thumbnailPreviewUrl);
                loadPreview(previewSlide, thumbnailPreviewUrl);
            }

            if (i == selectedPosition) {
                previewSlide.setActivated(true);
            }
            else {
                previewSlide.setActivated(false);
            }
        }

        @Override
        public int getItemCount() {
            // Until loadPreviews supplies a document the strip is empty, so no item is bound while
            // document is null.
            return document != null ? document.getPreviewsCount() : 0;
        }

        @Override
        public void onViewRecycled(PreviewSlideViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    private static class PreviewSlideViewHolder extends RecyclerView.ViewHolder {
        public PreviewSlideViewHolder(PreviewSlide itemView) {
            super(itemView);
        }
    }

    public interface ThumbnailSelectedListener {
        public void onThumbnailSelected(int page);
    }

    //endregion

}
