/*
 * Row view for any ISavoItem. Each constructor inflates a layout into the view and looks up the
 * title, detail text and icon views, and configureForItem then fills them from the item.
 * Subclasses can swap the layout by overriding getLayoutToInflate, and can look up different views
 * by overriding initializeComponents. Both run during construction.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;

/**
 * Generic list item class for SAVO entities.
 */
public class SavoGenericListItem extends AbstractListItem {

    protected TextView titleTextView = null;
    protected TextView detailTextView = null;
    protected ImageView itemImage = null;

    public SavoGenericListItem(Context context) {
        super(context);
        init();
    }

    public SavoGenericListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SavoGenericListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructor through init, so an override executes before the subclass's own
     * field initializers and constructor body.
     */
    protected void initializeComponents() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        detailTextView = (TextView) findViewById(R.id.detailText);
        itemImage = (ImageView) findViewById(R.id.itemImage);
    }

    protected int getLayoutToInflate() {
        return R.layout.view_generic_list_item;
    }

    private void setTitle(String title) {
        titleTextView.setText(title);
    }

    private void setDetailText(String detailText) {
        detailTextView.setText(detailText);
    }

    /**
     * Protected, unlike the title and detail setters, so subclasses can change the icon.
     */
    protected void setIcon(int resourceId) {
        this.itemImage.setImageResource(resourceId);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType itemType) {
        // The two-argument form always enables interaction.
        this.configureForItem(item, itemType, true);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType itemType, boolean isInteractionEnabled) {
        //set enabled for the text views
        titleTextView.setEnabled(isInteractionEnabled);
        detailTextView.setEnabled(isInteractionEnabled);

        // The enabled state applies to the two text views only, not to the icon or the row itself.
        setTitle(item.getSavoItemTitle());
        setIcon(item.getIconRes());
        //if Recently viewed use the special method to get the recently viewed subtitle.
        if (itemType == SlideOutMenuItemType.RECENTLY_VIEWED) {
            setDetailText(item.getRecentlyViewedSubTitle());
        } else {
            setDetailText(item.getSubTitle());
        }
    }

    private void init() {
        // Inflating with this view as root attaches the layout's views as children, where
        // initializeComponents then finds them.
        inflate(getContext(), getLayoutToInflate(), this);
        initializeComponents();
    }
}
