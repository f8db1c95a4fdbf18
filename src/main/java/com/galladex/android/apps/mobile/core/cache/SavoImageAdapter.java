/*
 * Decorates a ListAdapter: every structural call goes straight to the wrapped adapter, and only
 * getView adds work. For each ImageView found under the given ids, loadImage clears it, records a
 * fresh listener for that view in a WeakHashMap and asks the cache for the tag's url. The listener
 * moves to the UI thread through the activity. It sets the bitmap only while it is still the map's
 * listener for that view and the tag still holds its url, so a recycled row never shows an earlier
 * row's image.
 */
package com.galladex.android.apps.mobile.core.cache;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adapter wrapping another ListAdapter that loads the images of its rows through a
 * {@link WebImageCache}. The wrapped adapter builds the rows and stores the url of each image as
 * the tag of its ImageView; for every ImageView with one of the given ids, this adapter then sets
 * the cached image, or the downloaded one once the cache reports it. A view whose tag holds no url
 * is left with no image.
 */
public class SavoImageAdapter extends BaseAdapter {

    private final Activity activity;
    private final ListAdapter wrappedAdapter;
    private final WebImageCache cache;
    /**
     * When null, getView returns the rows without looking for image views.
     */
    private final int[] imageViewIds;

    /**
     * The cache holds its listeners weakly, so the listener of each ImageView is kept here until
     * the view is given another url or is collected. Listeners reach their view only weakly.
     */
    private final Map<ImageView, ImageViewLoadListener> imageViewListeners = new WeakHashMap<>();

    public SavoImageAdapter(Activity activity, ListAdapter wrappedAdapter, WebImageCache cache, int[] imageViewIds) {
        super();
        this.activity = activity;
        this.wrappedAdapter = wrappedAdapter;
        this.cache = cache;
        this.imageViewIds = imageViewIds;

        // Changes announced by the wrapped adapter are passed on to this adapter's observers.
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrappedAdapter.getView(position, convertView, parent);

        // A null row or a null id list returns the row untouched.
        if (view != null && imageViewIds != null) {
            for (int imageViewId : imageViewIds) {
                View imageView = view.findViewById(imageViewId);
                // findViewById gives null for an absent id and instanceof rejects null, so missing
                // ids and views of other types are skipped.
                if (imageView instanceof ImageView) {
                    loadImage((ImageView) imageView);
                }
            }
        }

        return view;
    }

    /**
     * The image of a recycled view is cleared first, so it never shows the previous row's image
     * while the new one loads; a cached image is set again right away.
     */
    private void loadImage(ImageView imageView) {
        Object tag = imageView.getTag();
        // Only a String tag counts as a url; a tag of any other type means no image.
        String url = tag instanceof String ? (String) tag : null;

        imageView.setImageDrawable(null);

        // The map entry is removed as well, so a late image for the view's earlier url finds no
        // listener there and is dropped.
        if (url == null || url.length() == 0 || cache == null) {
            imageViewListeners.remove(imageView);
            return;
        }

        // The previous listener of this view, if any, is dropped here, so an image still arriving
        // for the view's earlier url is not delivered.
        ImageViewLoadListener listener = new ImageViewLoadListener(imageView, url);
        imageViewListeners.put(imageView, listener);

        try {
            // A failing request is printed and swallowed, leaving the view empty instead of
            // breaking getView for the row.
            cache.handleImageView(listener, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the loaded image on its view, on the main thread, if the view still shows the same
     * url. The cache calls back on the caller's thread for a cached image and on the download's
     * thread otherwise.
     */
    private class ImageViewLoadListener implements IWebImageCacheManagerListener {

        private final WeakReference<ImageView> imageViewWeakRef;
        private final String url;

        public ImageViewLoadListener(ImageView imageView, String url) {
            this.imageViewWeakRef = new WeakReference<>(imageView);
            this.url = url;
        }

        @Override
        public void didCompleteImage(final Bitmap bitmap, String url) {
            // A null bitmap, or a completion reported for another url, is ignored: a listener for
            // url A drops a bitmap delivered for url B.
            if (bitmap == null || !this.url.equals(url)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = imageViewWeakRef.get();
                    // A null view has been collected. The map check runs on the UI thread, where
                    // loadImage also writes the map, so no newer request can replace the listener
                    // between this check and setImageBitmap.
                    if (imageView == null || imageViewListeners.get(imageView) != ImageViewLoadListener.this) {
                        return;
                    }

                    // The tag is checked as well, because the wrapped adapter may have put a new
                    // url on the view before loadImage has run for it again.
                    if (!ImageViewLoadListener.this.url.equals(imageView.getTag())) {
                        return;
                    }

                    imageView.setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void didFailedToLoadImage(String url, Throwable error) {
            // The view keeps no image, so whatever background the row set stays visible.
        }

        /**
         * Nothing is shown while loading, since loadImage has already cleared the view.
         */
        @Override
        public void willStartLoadImage(String url) {

        }
    }
}
