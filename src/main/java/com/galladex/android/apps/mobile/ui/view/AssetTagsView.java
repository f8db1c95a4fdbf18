/*
 * Lays out an asset's tags as a table with two tags per row, each tag inflated from a list-item
 * layout and labelled with its Name.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Tags;

public class AssetTagsView extends LinearLayout {

	private TableLayout tagsHolderView = null;

	public AssetTagsView(final Context context) {
		super(context);
		init();
	}

	public AssetTagsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AssetTagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.view_asset_tags, this);
		tagsHolderView = (TableLayout)findViewById(R.id.tagsHolderView);
	}

	/**
	 * Rows are added to whatever the table already holds, and a null array adds nothing. The index
	 * steps by two, so 5 tags give rows (0,1), (2,3) and (4); a null second element is left out
	 * just like a missing one.
	 */
	public void configureForTags(final Tags[] tags){
		if(tags != null){

			for(int index=0;index<tags.length;index=index+2){
				Tags tag1 = tags[index];
				Tags tag2 = null;
				if((index+1)<tags.length){
					tag2 = tags[index+1];
				}

				LinearLayout tableRow = new LinearLayout(getContext());

				View tagView1 = getViewForTag(tag1);
				tableRow.addView(tagView1);
				if(tag2 != null){
					View tagView2 = getViewForTag(tag2);
					tableRow.addView(tagView2);
				}
				tagsHolderView.addView(tableRow);
			}
		}
	}
	
	private View getViewForTag(Tags tag){
		View view = inflate(getContext(), R.layout.view_tag_list_item, null);
		((TextView)view.findViewById(R.id.tag_name_text)).setText(tag.Name);
		// Zero width with weight 1 makes the tags in a row share its width equally, so a lone last
		// tag fills its whole row.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		
		return view;
	}
}
