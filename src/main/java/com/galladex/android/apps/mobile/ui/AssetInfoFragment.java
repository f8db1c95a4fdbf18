/*
 * Shows an asset's name, type and library as label and value rows, plus its tags on tablets. The
 * asset comes from the "asset" argument in onCreate, and onCreateView finds the row container and
 * the tag view. onViewCreated then fills them, so initialize relies on both earlier steps. When
 * the host is a SlidingOverlayActivity, the fragment also sets the info title with its icon.
 * Subclasses can extend the row list or the setup through the protected methods.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.view.AssetTagsView;

import java.util.ArrayList;

public class AssetInfoFragment extends Fragment {
    protected Asset asset;
    protected ArrayList<InfoFieldItem> infoItems;
    protected LinearLayout documentInfoItemsView;
    protected AssetTagsView tagsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no arguments were set, so a fragment created without
        // them fails here; the asset must be stored under the "asset" key.
        asset = (Asset) getArguments().getSerializable("asset");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set title
        FragmentActivity activity = getActivity();
        // Other hosts keep their own title.
        if (activity instanceof SlidingOverlayActivity) {
            View titleView = getActivity().getLayoutInflater().inflate(R.layout.view_title_image, null);
            ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.menu_asset_info);
            ((ImageView) titleView.findViewById(R.id.title_image)).setImageResource(R.drawable.info_icon);
            ((SlidingOverlayActivity) activity).setTitleView(titleView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_asset_info, container, false);

        documentInfoItemsView = (LinearLayout) rootView.findViewById(R.id.document_info_Items);
        tagsView = (AssetTagsView) rootView.findViewById(R.id.tagsView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialize();
    }

    /**
     * Runs once per view creation; tags are configured only on tablets.
     */
    protected void initialize() {
        initInfoFieldItemsList();
        updateDocumentInfoFieldsView();

        // Show tag view if is tablet
        if (SavoConf.isDeviceTablet) {
            tagsView.setVisibility(View.VISIBLE);
            tagsView.configureForTags(asset.Tags);
        }
    }

    protected void initInfoFieldItemsList() {
        infoItems = new ArrayList<InfoFieldItem>();
        // The order of this list is the display order. An icon of 0 means no icon, so only the
        // type row shows one.
        infoItems.add(new InfoFieldItem(R.string.info_field_name, asset.Title, 0));
        infoItems.add(new InfoFieldItem(R.string.info_field_type, getAssetTypeText(), asset.getIconRes()));
        infoItems.add(new InfoFieldItem(R.string.info_field_library, asset.Library.Name, 0));
    }

    private void updateDocumentInfoFieldsView() {
        for (InfoFieldItem item : infoItems) {
            // Rows are appended without clearing the container, so each call adds one full set.
            View itemView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_document_info_item, null);
            ((TextView) itemView.findViewById(R.id.fieldLabelText)).setText(item.fieldLabelRes);
            TextView valueTextView = (TextView) itemView.findViewById(R.id.fieldValueText);
            valueTextView.setText(item.fieldValue);
            // 0 is the no-icon marker; when present, the icon is drawn to the left of the value
            // text.
            if (item.fieldValueIconRes != 0) {
                valueTextView.setCompoundDrawablesWithIntrinsicBounds(item.fieldValueIconRes, 0, 0, 0);
            }

            documentInfoItemsView.addView(itemView);
        }
    }

    private String getAssetTypeText() {
        String assetType = null;
        // Only custom pages and posts have a label. Any other thing type returns null, which sets
        // empty text in the type row's value.
        switch (asset.getThingType()) {
            case CUSTOM_PAGE:
                assetType = getResources().getString(R.string.asset_type_custom_page);
                break;
            case POST:
                assetType = getResources().getString(R.string.asset_type_post);
                break;
        }

        return assetType;
    }

    /**
     * Holds one row: a label string resource, the value text and an icon drawable resource, with 0
     * meaning no icon. The outer fragment reads these private fields directly.
     */
    public class InfoFieldItem {
        private int fieldLabelRes;
        private String fieldValue;
        private int fieldValueIconRes;

        public InfoFieldItem(int fieldLabelRes, String fieldValue, int fieldValueIconRes) {
            this.fieldLabelRes = fieldLabelRes;
            this.fieldValue = fieldValue;
            this.fieldValueIconRes = fieldValueIconRes;
        }
    }
}
