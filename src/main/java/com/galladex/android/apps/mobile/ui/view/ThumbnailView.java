package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;

/**
 * A horizontal strip of thumbnails.
 * The developers need to :
 * 1. Implement the interface ThumbnailDataSource that indicates to the view
 *    how many thumbnails are there etc
 * 2. Pass a reference of the object implementing that interface to the
 *    method setThumbnailDataSource
 * 3. Pass on a reference of the view to a class which can respond
 *    to the thumbnail touches, that class must implement the interface
 *    OnThumbnailClickListener
 * 4. Call the reload methods to reload the thumbnails.
 */
public class ThumbnailView extends RelativeLayout implements View.OnClickListener
{
    /**
     * All the methods below will be called on the UI Thread
     */
    public interface ThumbnailDataSource
    {
        /**
         * @return Should return the total number of thumbnails for the view
         */
        int getThumbnailCount();

        /**
         * If already the bitmap is available, then it can be returned
         * @param position The index of the thumbnail
         * @return return the bitmap
         */
        Bitmap getThumbnailBitmap(int position);

        /**
         * If bitmap is not available then the url of the view shall be returned
         * so that bitmap can be loaded from the server
         * @param position The index of the thumbnail
         * @return the url of the thumbnail
         */
        String getThumbnailUrl(int position);

        /**
         * @param position The index of the thumbnail
         * @return the placeholder image that should be displayed whilst the
         * thumbnail is loaded/or if loading fails
         */
        Drawable getPlaceholderDrawable(int position);
    }

    public interface OnThumbnailClickListener
    {
        void onThumbnailClicked(int position);
    }
    /**
     * Index of the highlighted thumbnail; the padding decoration compares each child against it to
     * set the selected state.
     */
    private int mCurrentPosition;
    private RecyclerView mHorizontalRecyclerView;
    private ThumbnailDataSource mThumbnailDataSource;
    private PreviewsAdapter mPreviewsAdapter;
    private OnThumbnailClickListener mOnThumbnailClickListener;

    public ThumbnailView (Context context)
    {
        super(context);
        initView();
    }

    public ThumbnailView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ThumbnailView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnThumbnailClickListener (OnThumbnailClickListener onThumbnailClickListener)
    {
        this.mOnThumbnailClickListener = onThumbnailClickListener;
    }

    /**
     * Set up at data source that specifies the number of thumbnails, and where to download them from
     */
    public void setThumbnailDataSource (ThumbnailDataSource dataSource)
    {
        this.mThumbnailDataSource = dataSource;
    }

    /**
     * Allows external classes to select a thumbnail. This scrolls the thumbnail into view too.
     *
     * @param position The index of the thumbnail to be selected
     */
    public void selectThumbnail (int position)
    {
        // Both the old and new positions are rebound so the highlight moves; the adapter must
        // exist, which initView guarantees.
        int oldPosition = mCurrentPosition;
        mCurrentPosition = position;

        // Redraw the older position
        mPreviewsAdapter.notifyItemChanged(oldPosition);

        // Notify the recycler view to scroll it into view
        mHorizontalRecyclerView.getLayoutManager().scrollToPosition(position);

        // Activate the new one
        mPreviewsAdapter.notifyItemChanged(position);

    }

    public void reload()
    {
        if (mPreviewsAdapter != null)
            mPreviewsAdapter.notifyDataSetChanged();
    }

    public void reload (int index)
    {
        if (mPreviewsAdapter != null)
            mPreviewsAdapter.notifyItemChanged(index);
    }

    @Override
    public void onClick (View v)
    {
        // Inform the listener if it cares
        int position = mHorizontalRecyclerView.getChildPosition(v);
        if (mOnThumbnailClickListener != null)
        {
            mOnThumbnailClickListener.onThumbnailClicked(position);
        }
    }

    /**
     * === private classes ===
     */
    private static class ThumbnailViewHolder extends RecyclerView.ViewHolder
    {
        public ThumbnailViewHolder (SavoImageLoadingView v)
        {
            super(v);
        }


    }

    private class PreviewsAdapter extends RecyclerView.Adapter<ThumbnailViewHolder>
    {

        /**
         * Inflated without a parent because the RecyclerView attaches and recycles the item views
         * itself.
         */
        @Override
        public ThumbnailViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            // Create a new view.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // We will create a view which does not have a parent, as the view is being recycled by the RecyclerView.
            SavoImageLoadingView v = (SavoImageLoadingView) inflater.inflate(R.layout.view_thumbnail_image_item, null);

            // Handle clicks
            v.setOnClickListener(ThumbnailView.this);

            return new ThumbnailViewHolder(v);

        }

        /**
         * The outer class fetches the thumbnail bitmaps from the data source
         */
        @Override
        public void onBindViewHolder (final ThumbnailViewHolder holder, final int position)
        {
            // Req the data
            SavoImageLoadingView v = (SavoImageLoadingView) holder.itemView;
            // Without a data source items stay unbound, and getItemCount reports 0 so none are
            // created.
            if(mThumbnailDataSource != null)
            {
                // Set a place holder image
                v.setPlaceHolderImage(mThumbnailDataSource.getPlaceholderDrawable(position));
                // Requesting the thumbnail bitmap
                Bitmap thumbnailBitmap = mThumbnailDataSource.getThumbnailBitmap(position);
                // A ready bitmap takes priority; the URL is asked for only when none is available.
                if(thumbnailBitmap != null)
                {
                    // We already have a local bitmap for this thumnail
                    v.setImageBitmap(thumbnailBitmap);
                }
                else
                {
                    // Otherwise load from the url for the thumbnail
                    v.loadImageForUrl(mThumbnailDataSource.getThumbnailUrl(position));
                }
            }
        }

        @Override
        public int getItemCount ()
        {
            if(mThumbnailDataSource != null)
                return mThumbnailDataSource.getThumbnailCount();
            else
                return 0;
        }

        @Override
        public void onViewRecycled (ThumbnailViewHolder holder)
        {
            super.onViewRecycled(holder);
        }
    }

    private class SimplePadDecoration extends RecyclerView.ItemDecoration
    {

        @Override
        public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {

            // Padding Reference
            Resources resources = getResources();
            // Outer edges get full padding and gaps between items get half on each side, so
            // adjacent items are spaced by one full pad.
            int pad = (int) resources.getDimension(R.dimen.thumbnail_padding);
            int padHalf = (int) resources.getDimension(R.dimen.thumbnail_padding_half);

            // Just indicate to the view that it is selected
            int position = parent.getChildPosition(view);
            // Selection is set here because offsets are recomputed on layout, which
            // notifyItemChanged triggers.
            if (position == mCurrentPosition)
                view.setSelected(true);
            else
                view.setSelected(false);

            // Apply padding
            // We want first and last ones to have full padding on the outer side
            if (position == 0)
            {
                // LEFT TOP RIGHT BOTTOM
                outRect.set(pad, pad, padHalf, pad);
            }
            else if (position == parent.getAdapter().getItemCount() - 1)
            {
                // LEFT TOP RIGHT BOTTOM
                outRect.set(padHalf, pad, pad, pad);
            }

            else
                // Rest get half padding
                // LEFT TOP RIGHT BOTTOM
                outRect.set(padHalf, pad, padHalf, pad);

        }
    }

    /**
     * == private methods ==
     */
    private void initView()
    {
        inflate(getContext(), R.layout.view_thumbnail_gallery, this);

        // Set up the recycler view for showing previews
        mHorizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontalRecyclerView);
        // Fixed size lets adapter changes skip relayout of the strip itself.
        mHorizontalRecyclerView.setHasFixedSize(true);
        // Need to set the layout manger so that it can become horizontal
        mHorizontalRecyclerView.addItemDecoration(new SimplePadDecoration());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(linearLayoutManager);
        // Set the adapter
        mPreviewsAdapter = new PreviewsAdapter();
        mHorizontalRecyclerView.setAdapter(mPreviewsAdapter);

    }


}
