/*
 * Implements PreviewView with a ViewPager, where each page is a PreviewSlide that loads the
 * document's full-size preview image for that index. The view tracks the current page itself,
 * updating it both from selectPage and from swipes, and passes swipes on to the
 * PageChangeListener. loadPreviews swaps in a document and refreshes the adapter, while
 * unloadPreviews detaches the adapter so the pager shows nothing. The current index is saved with
 * the view state and reselected on restore.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;

/**
 * Preview view for ViewPager
 *
 */
public class PreviewPagerView extends PreviewView implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Mirrors the ViewPager's current item and starts at 0.
     */
    private int currentPage;
    /**
     * Read by the adapter; while it is null the adapter reports zero pages.
     */
    private Document document;

    public PreviewPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewPagerView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Runs from the PreviewView constructor, before this class's own field initializers. The
        // fields here have no initializers, so the values assigned here survive.
        inflate(getContext(), R.layout.view_document_preview_pager, this);

        viewPager = (ViewPager) findViewById(R.id.documentPreviewPager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The index and the superclass state are packed into one Bundle; onRestoreInstanceState
        // unpacks both under the same keys.
        bundle.putInt("CURRENT_INDEX", currentPage);

        bundle.putParcelable("SUPER_STATE", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("SUPER_STATE");
            super.onRestoreInstanceState(superState);
            // The saved index is reselected only after the superclass state has been restored.
            selectPage(bundle.getInt("CURRENT_INDEX"));
        }
    }

    @Override
    public void selectPage(int index) {
        // An unchanged index skips setCurrentItem. currentPage is updated first, so
        // onPageSelected, if the pager triggers it, stores the same value.
        if (currentPage != index) {
            currentPage = index;
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void loadPreviews(Document document) {
        this.document = document;

        // After unloadPreviews the adapter is null, so a new one is created and attached.
        // Otherwise notifyDataSetChanged makes the existing adapter read the new document's page
        // count.
        if (pagerAdapter == null) {
            pagerAdapter = new PreviewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes keep currentPage in step and notify the listener with the zero-based position.
        currentPage = position;

        if (pageChangeListener != null) {
            pageChangeListener.onPageChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void unloadPreviews() {
        // With no adapter the pager shows no pages; the next loadPreviews creates a new adapter.
        pagerAdapter = null;
        viewPager.setAdapter(pagerAdapter);
    }

    private class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return document != null ? document.getPreviewsCount() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position gets a new slide, tagged with its preview URL, which is added to the
            // container and returned as the page key; isViewFromObject matches pages by identity.
            PreviewSlide previewSlide = new PreviewSlide(getContext());

            String previewUrl = document.getPreviewUrlForPageIndex(position, DocumentPreviewType.FULL);

            previewSlide.setTag(previewUrl);
            loadPreview(previewSlide, previewUrl);

            container.addView(previewSlide);

            return previewSlide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slide passed in is the one instantiateItem returned, so removing it frees that
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void loadPreview(PreviewSlide previewSlide, String previewUrl) {
        previewSlide.loadPreview(previewUrl);
    }
}
