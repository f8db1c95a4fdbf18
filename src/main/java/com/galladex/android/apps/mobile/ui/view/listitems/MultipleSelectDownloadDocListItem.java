/*
 * Binds a download row, then adds two extra looks on top of it: a grey, faded icon when the row is
 * disabled, and a selection background with activated text colours when it is marked. The enabled
 * flag comes only through configureForItem, while the mark can change at any time through
 * setMarked. Both paths end in updateMarkedLook, so the two stay in step, and every bind reapplies
 * both looks after the parent has drawn its own.
 */
package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;

/**
 * Row of the downloads list. Besides the download state it shows whether the item is marked in
 * the list's multiple selection, and it can be drawn disabled, for items whose download is still
 * running while the selection is open.
 */
public class MultipleSelectDownloadDocListItem extends DownloadListItem {

    /**
     * Kept across binds: configureForItem never resets it, so a recycled row shows its old mark
     * until setMarked is called.
     */
    private boolean isMarked = false;
    private boolean isInteractionEnabled = true;

    public MultipleSelectDownloadDocListItem(Context context) {
        super(context);
    }

    public MultipleSelectDownloadDocListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSelectDownloadDocListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type) {
        // A plain bind always shows the row as enabled.
        this.configureForItem(item, type, true);
    }

    @Override
    public void configureForItem(ISavoItem item, SlideOutMenuItemType type, boolean isEnabled) {
        // Stored before the parent bind because updateEnabledLook reads it afterwards to pick the
        // icon filter.
        isInteractionEnabled = isEnabled;
        setEnabled(isEnabled);

        super.configureForItem(item, type, isEnabled);

        // Applied after super, which sets the plain row background and the icon alpha of the
        // download state.
        updateEnabledLook();
        updateMarkedLook();
    }

    /**
     * Marks or unmarks the row at once, without a new bind, as the list does when a row is tapped
     * during the multiple selection.
     */
    public void setMarked(boolean marked) {
        isMarked = marked;
        updateMarkedLook();
    }

    public boolean isMarked() {
        return isMarked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are changed, so views nested deeper keep their own enabled state.
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setEnabled(enabled);
        }
    }

    private void updateEnabledLook() {
        ColorMatrix colorMatrix = new ColorMatrix();
        if (!isInteractionEnabled) {
            // A grey, faded icon tells that the item cannot join the selection.
            colorMatrix.setSaturation(0);
            // Alpha is set only here; the enabled branch leaves whatever alpha the parent bind
            // gave the icon.
            itemImage.setAlpha(0.2f);
        } else {
            // Saturation 1 is the identity matrix, which clears the grey filter that a recycled,
            // once disabled row would otherwise keep.
            colorMatrix.setSaturation(1);
        }
        itemImage.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    private void updateMarkedLook() {
        if (isMarked) {
            // Marked rows use the multiple selection background and activated colours on phones
            // and tablets alike, including the progress status text.
            setBackgroundResource(R.drawable.selector_cust_doc_list_item_multiple_selection);
            titleTextView.setTextColor(getResources().getColorStateList(R.color.selector_title_text_activated));
            detailTextView.setTextColor(getResources().getColorStateList(R.color.selector_sub_title_text_activated));
            mProgressStatusTextView.setTextColor(getResources().getColorStateList(R.color.selector_sub_title_text_activated));
        } else {
            // Resetting the background here undoes the marked background when setMarked(false) is
            // called on a row without a new bind.
            setBackgroundResource(R.drawable.selector_list_item_activated);
            // Tablets keep the selected item of the detail pane activated, so their rows use the
            // activated colours, as the customized documents list does.
            int titleColor = SavoConf.isDeviceTablet ? R.color.selector_title_text_activated : R.color.selector_title_text;
            int subTitleColor = SavoConf.isDeviceTablet ? R.color.selector_sub_title_text_activated : R.color.selector_sub_title_text;
            titleTextView.setTextColor(getResources().getColorStateList(titleColor));
            detailTextView.setTextColor(getResources().getColorStateList(subTitleColor));
            mProgressStatusTextView.setTextColor(getResources().getColorStateList(subTitleColor));
        }
    }
}
