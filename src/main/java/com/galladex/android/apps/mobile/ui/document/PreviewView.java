package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.model.Document;

/**
 * Abstract class for document preview view
 *
 */
public abstract class PreviewView extends RelativeLayout {
    /**
     * May be null; subclasses check it before calling back.
     */
    protected PageChangeListener pageChangeListener;

    /**
     * initView runs from the superclass constructor, before any subclass field initializers run,
     * so it must not rely on them and anything it assigns may be reset by those initializers.
     */
    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PreviewView(Context context) {
        super(context);
        initView();
    }

    protected abstract void initView();

    /**
     * Load the previews of the document.
     *
     * @param document The Document for which the previews need to be loaded
     */
    public abstract void loadPreviews(Document document);

    /**
     * Select a page of the Document
     *
     * @param pageIndex The index of the page which needs to be selected. Note: Index starts at zero.
     */
    public abstract void selectPage(int pageIndex);

    /**
     * Get the page number of the current page that is being displayed
     *
     * @return The index of the current page. Note: Index starts at zero.
     */
    public abstract int getCurrentPage();

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Listener which is passed to {@link com.galladex.android.apps.mobile.ui.document.PreviewView} to receive a
     * callback when the page changes
     */
    public interface PageChangeListener {
        /**
         * Called when the user swipes to change the page and the page has changed
         *
         * @param pageIndex The selected page. Note: Index starts at zero.
         */
        void onPageChange(int pageIndex);
    }
}
