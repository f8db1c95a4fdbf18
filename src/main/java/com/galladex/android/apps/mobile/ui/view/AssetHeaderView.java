/*
 * Header block for an asset's detail screen showing its icon, title, subtitle and, for most
 * assets, a rating summary. init inflates the layout and caches the child views. configureForAsset
 * then fills them from one Asset and can be called again to refill them.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.CustomizedDocument;

public class AssetHeaderView extends RelativeLayout {

	private ImageView documentIcon = null;
	private TextView documentTitle = null;
	private TextView documentSubTitle = null;
	private TextView documentRatingText = null;
	private RatingBar averageRatingBar = null;

	public AssetHeaderView(final Context context) {
		super(context);
		init();
	}

	public AssetHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AssetHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Child views are looked up here right after inflating, so they are set whether the view is
	 * built in code or from XML.
	 */
	private void init(){
		inflate(getContext(), R.layout.view_asset_header, this);
		documentIcon = (ImageView)findViewById(R.id.asset_icon);
		documentTitle = (TextView)findViewById(R.id.asset_title);
		documentSubTitle = (TextView)findViewById(R.id.asset_sub_title);
		documentRatingText = (TextView)findViewById(R.id.asset_rating_text);
		averageRatingBar = (RatingBar)findViewById(R.id.asset_average_rating);
	}
	
	/**
	 * A null asset leaves every view as it was, so whatever was shown before stays on screen.
	 */
	public void configureForAsset(final Asset asset){
		if(asset != null){
			documentIcon.setImageResource(asset.getIconRes());
			documentTitle.setText(asset.getSavoItemTitle());
			documentSubTitle.setText(asset.getSubTitle());

			//display asset rating only for document except "My Custom Document"
			if(asset instanceof CustomizedDocument){
				documentRatingText.setVisibility(GONE);
				averageRatingBar.setVisibility(GONE);
			}else{
				// Visibility is set again in this branch because the view can be reconfigured, and
				// a rating hidden for a customized document has to come back for the next asset.
				documentRatingText.setVisibility(VISIBLE);
				averageRatingBar.setVisibility(VISIBLE);
				// The caption is the document_average_rating format filled with the RatedBy count,
				// while the bar shows AverageRating directly.
				documentRatingText.setText(String.format(getResources().getString(R.string.document_average_rating), asset.RatedBy));
				averageRatingBar.setRating(asset.AverageRating);
			}
			
		}
	}
}
