/*
 * Builds a row of TextView labels inside a horizontal scroll view, one per SavoTabItem, and keeps
 * the index of the highlighted one. Each label carries its list position as a tag; onClick reads
 * it back, highlights that label, scrolls it fully into view and reports the item to the listener.
 * Replacing the items rebuilds the row, then selects and reports position 0, so the listener must
 * be set before addTabItems to hear that first selection.
 */
package com.galladex.android.apps.mobile.ui.landing.phone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

import java.util.ArrayList;

/**
 * Horizontal strip of tab labels above a pager. The labels share the width when they fit and
 * scroll sideways when they do not. A tap selects the tab and tells the TabSelectListener;
 * setSelected(int) only moves the highlight, so the host can follow its pager without being called
 * back.
 */
public class SavoTabView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Told when the user taps a tab, and once for the first tab when tabs are added, so the host
     * can apply that tab's settings (e.g. its swipe handling) to the page shown first.
     */
    public interface TabSelectListener {
        public void onTabSelected(int position, SavoTabItem savoTabItem);
    }

    /**
     * Sizes in dp and sp, converted with the display metrics when each label is created.
     */
    private static final int TAB_MIN_HEIGHT_DP = 48;
    private static final int TAB_HORIZONTAL_PADDING_DP = 16;
    private static final float TAB_TEXT_SIZE_SP = 14f;

    private LinearLayout tabContainer = null;
    private ArrayList<SavoTabItem> savoTabItems = new ArrayList<SavoTabItem>();
    private TabSelectListener tabSelectListener = null;
    /**
     * -1 while there are no tabs; it stays -1 after addTabItems with an empty or null list.
     */
    private int selectedPosition = -1;

    public SavoTabView(Context context) {
        super(context);
        init();
    }

    public SavoTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SavoTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Replaces all tabs with one label per item, in list order, and selects the first one.
     */
    public void addTabItems(ArrayList<SavoTabItem> tabItems) {
        tabContainer.removeAllViews();
        // Copied, so later changes to the caller's list cannot shift items away from the position
        // tags set below.
        savoTabItems = (tabItems != null) ? new ArrayList<SavoTabItem>(tabItems) : new ArrayList<SavoTabItem>();
        selectedPosition = -1;

        for (int position = 0; position < savoTabItems.size(); position++) {
            // Width 0 with weight 1 gives every label an equal share of the row's width.
            tabContainer.addView(createTabView(savoTabItems.get(position), position),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }

        if (!savoTabItems.isEmpty()) {
            setSelected(0);
            notifyTabSelected(0);
        }
    }

    /**
     * Highlights the tab at the position and scrolls it into view; positions outside the tabs are
     * ignored. The listener is not called.
     */
    public void setSelected(int position) {
        // The bound is the number of label views, which equals the item count after addTabItems.
        if (position < 0 || position >= tabContainer.getChildCount()) {
            return;
        }
        selectedPosition = position;
        // Every label is restyled, not only the old and new ones, so no stale highlight can
        // remain.
        for (int index = 0; index < tabContainer.getChildCount(); index++) {
            updateTabLook((TextView) tabContainer.getChildAt(index), index == position);
        }
        final View selectedTab = tabContainer.getChildAt(position);
        // Deferred so the tab's edges are read after the pending layout; right after addTabItems
        // the new labels have not been placed yet and their edges are still 0.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolls only as far as needed to show the whole tab.
                int scrollX = getScrollX();
                if (selectedTab.getLeft() < scrollX) {
                    smoothScrollTo(selectedTab.getLeft(), 0);
                } else if (selectedTab.getRight() > scrollX + getWidth()) {
                    // Example: a tab spans 300 to 420, scroll is 0 and width 360; the right edge
                    // 420 lies past 360, so it scrolls to 420 - 360 = 60, lining the tab's right
                    // edge up with the view's.
                    smoothScrollTo(selectedTab.getRight() - getWidth(), 0);
                }
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getTabCount() {
        return savoTabItems.size();
    }

    @Override
    public void onClick(View view) {
        // Only labels made by createTabView carry an Integer tag; clicks from other views are
        // ignored.
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int position = (Integer) tag;
            setSelected(position);
            notifyTabSelected(position);
        }
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        // Lets the tabs stretch over the whole width when together they are narrower.
        setFillViewport(true);

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The single child a HorizontalScrollView allows; all labels go into it.
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView createTabView(SavoTabItem savoTabItem, int position) {
        TextView tabView = new TextView(getContext());
        int horizontalPadding = dpToPx(TAB_HORIZONTAL_PADDING_DP);
        tabView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tabView.setMinHeight(dpToPx(TAB_MIN_HEIGHT_DP));
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine(true);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tabView.setText(savoTabItem.getTitle());
        // Autoboxed to Integer, the type onClick checks for.
        tabView.setTag(position);
        tabView.setClickable(true);
        tabView.setFocusable(true);
        tabView.setOnClickListener(this);
        updateTabLook(tabView, false);
        return tabView;
    }

    private void updateTabLook(TextView tabView, boolean isSelected) {
        // The view's selected state is set too, so state-list drawables or colors on the label
        // would follow it.
        tabView.setSelected(isSelected);
        if (isSelected) {
            tabView.setTypeface(null, Typeface.BOLD);
            tabView.setTextColor(getResources().getColor(R.color.link_color));
            tabView.setBackgroundColor(getResources().getColor(R.color.search_box_highlight_color));
        } else {
            tabView.setTypeface(null, Typeface.NORMAL);
            tabView.setTextColor(getResources().getColor(R.color.title_text_color));
            tabView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Silent when no listener is set; position must be a valid index into savoTabItems.
     */
    private void notifyTabSelected(int position) {
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(position, savoTabItems.get(position));
        }
    }

    private int dpToPx(int dp) {
        // applyDimension multiplies by the density and the cast truncates: 16 dp at density 1.5 is
        // 24 px, and at 1.33 it is 21.28, which becomes 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
