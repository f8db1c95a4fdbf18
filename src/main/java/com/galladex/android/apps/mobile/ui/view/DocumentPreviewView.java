/*
 * Document preview screen that pairs a page pager with a thumbnail strip and a page counter and
 * keeps all three in step. Both widgets report to this view through listeners. A thumbnail choice
 * moves the pager, a page change highlights the matching thumbnail, and either one updates the
 * counter. loadPreviews has to come first, because the counter text reads the stored document's
 * preview count.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.document.PreviewPagerView;
import com.galladex.android.apps.mobile.ui.document.PreviewView;
import com.galladex.android.apps.mobile.ui.document.ThumbnailGalleryView;

public class DocumentPreviewView extends RelativeLayout implements ThumbnailGalleryView.ThumbnailSelectedListener, PreviewView.PageChangeListener{
	
	private PreviewPagerView mDocumentPreviewPagerView = null;
	private ViewGroup mBottomView= null;
	private ThumbnailGalleryView mThumbnailView= null;
	private TextView mCurrentPageTextView = null;
	
	private Document document = null;
	
	public DocumentPreviewView(Context context) {
		super(context);
		initializeView();
	}
	
	public DocumentPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView();
	}
	
	public DocumentPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView();
	}
	
	private void initializeView(){
		inflate(getContext(), R.layout.fragment_gallery_preview_detail, this);
		mDocumentPreviewPagerView = (PreviewPagerView)findViewById(R.id.viewPreviewPager);
		mCurrentPageTextView = (TextView)findViewById(R.id.currentPageText);
		mBottomView = (ViewGroup)findViewById(R.id.bottomView);
		mThumbnailView = (ThumbnailGalleryView)findViewById(R.id.viewThumbnail);
		
		mDocumentPreviewPagerView.setPageChangeListener(this);
		mThumbnailView.setThumbnailSelectedListener(this);
	}

	public void loadPreviews(Document document){
		this.document = document;
		mDocumentPreviewPagerView.loadPreviews(document);
		mThumbnailView.loadPreviews(document);

		int pageNumber = mDocumentPreviewPagerView.getCurrentPage();

		// The counter is set only when the document has previews; otherwise it keeps its earlier
		// text.
		if(document.isPreviewPresent()){
			mCurrentPageTextView.setText(getCurrentPageText(pageNumber));
		}
	}

	/**
	 * Hides or shows the whole bottom container around the thumbnails, and GONE also gives up its
	 * layout space.
	 */
	public void setThumbnailViewVisibility(boolean visible){
		int visibilityStatus = visible ? View.VISIBLE : View.GONE;
		mBottomView.setVisibility(visibilityStatus);
	}

	/**
	 * Read from the pager, so the value reflects the last page change or thumbnail choice.
	 */
	public int getCurrentPageNumber(){
		return mDocumentPreviewPagerView.getCurrentPage();
	}

	@Override
	public void onThumbnailSelected(int position) {
		mDocumentPreviewPagerView.selectPage(position);
		mCurrentPageTextView.setText(getCurrentPageText(position));
	}

	@Override
	public void onPageChange(int position) {
		mThumbnailView.selectThumbnail(position);
		mCurrentPageTextView.setText(getCurrentPageText(position));
	}
	
	/**
	 * Positions start at zero but are shown from 1. For example, position 0 of 12 previews fills
	 * the format with 1 and 12.
	 */
	private String getCurrentPageText(int position){
		return String.format(getResources().getString(R.string.current_page_text), position+1, document.getPreviewsCount());
	}
	
}
