/*
 * Lists the tags passed in the "assetTags" argument under a plural count header, or shows the
 * empty view when that array is null or empty. TagListAdapter renders each tag's Name into a row
 * that can be reused, finding the row's text view through a ViewHolder stored as the row's tag.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Tags;

public class AssetTagsFragment extends Fragment {

  // View states
  private static final int TAGS_VIEW = 0;
  /**
   * Both values are child indexes passed to ViewSwitcher.setDisplayedChild.
   */
  private static final int NO_TAGS_VIEW = 1;

  // Tags of the asset
  private Tags[] tags = null;

  // UI elements
  private ViewSwitcher viewSwitcher = null;
  private TextView tagHeaderText = null;
  private ListView tagsListView = null;

  // List adapter
  private TagListAdapter listAdapter = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The argument must be a Tags array stored under "assetTags". A null value is handled in
    // onCreateView by showing the empty view.
    tags = (Tags[]) getArguments().getSerializable("assetTags");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_document_tags, container, false);
    viewSwitcher = (ViewSwitcher) view.findViewById(R.id.tagViewSwitcher);
    tagHeaderText = (TextView) view.findViewById(R.id.tagHeaderText);
    tagsListView = (ListView) view.findViewById(R.id.tagsList);

    // The adapter is created only when tags exist, so in the empty case the list has no adapter.
    if (tags != null && tags.length > 0) {
      viewSwitcher.setDisplayedChild(TAGS_VIEW);
      // The tag count serves as both the plural quantity and the format argument; for example, 3
      // tags select the plural form filled with 3.
      tagHeaderText.setText(getResources().getQuantityString(R.plurals.tagCountText, tags.length,
      tags.length));
      listAdapter = new TagListAdapter(tags);
      tagsListView.setAdapter(listAdapter);
    } else {
      viewSwitcher.setDisplayedChild(NO_TAGS_VIEW);
    }

    return view;
  }

  /**
   * This class is the custom adapter for populating tags
   */
  private class TagListAdapter extends ArrayAdapter<Tags> {

    public TagListAdapter(Tags[] tags) {
      // The resource id is 0 because getView inflates its own row layout instead of relying on the
      // base adapter's view creation.
      super(AssetTagsFragment.this.getActivity(), 0, tags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // A recycled row already carries its ViewHolder, so inflating and finding the text view
      // happen only for new rows.
      if (convertView == null) {
        LayoutInflater inflater =
        (LayoutInflater) AssetTagsFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.view_tag_list_item, null);
        viewHolder = new ViewHolder();
        viewHolder.tagText = (TextView) convertView.findViewById(R.id.tag_name_text);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      // Reads the fragment's tags array, which is the same array given to the base adapter, so the
      // positions match.
      Tags tag = tags[position];
      viewHolder.tagText.setText(tag.Name);
      return convertView;
    }

    private class ViewHolder {
      TextView tagText;
    }
  }
}
