/*
 * Pairs a SavoTabView with a SavoViewPager so that tapping a tab and swiping a page keep each
 * other in step. The two children come from view_pager_with_tabs, inflated in every constructor
 * and looked up in onFinishInflate. configureForTabItems then fills both from the same list of
 * SavoTabItem, so tab positions and page positions match. Each selection also turns pager swiping
 * off when that tab's fragment handles swipes itself.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabView;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoViewPager;
import com.galladex.android.apps.mobile.ui.landing.phone.SectionsPagerAdapter;

import java.util.ArrayList;

public class ViewPagerWithTabs extends RelativeLayout implements SavoTabView.TabSelectListener{

    private SectionsPagerAdapter sectionsPagerAdapter = null;
    private SavoTabView tabView = null;
    private SavoViewPager viewPager = null;

    public ViewPagerWithTabs(Context context) {
        super(context);
        init();
    }

    public ViewPagerWithTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerWithTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_pager_with_tabs, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabView = (SavoTabView) findViewById(R.id.tabView);
        viewPager = (SavoViewPager) findViewById(R.id.pager);

        tabView.setTabSelectListener(this);
    }

    /**
     * Needs tabView and viewPager already found by onFinishInflate; the same list backs the tabs,
     * the pages and the swipe lookup in the page listener, which indexes it directly by page
     * position.
     */
    public void configureForTabItems(final ArrayList<SavoTabItem> savoTabItems, FragmentManager fragmentManager) {
        tabView.addTabItems(savoTabItems);
        sectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager, savoTabItems);
        viewPager.setAdapter(sectionsPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe lands here, so the tab highlight and the swipe setting follow the page
                // shown.
                tabView.setSelected(position);
                viewPager.setDocumentSwipable(!savoTabItems.get(position).getWillFragmentHandleSwipe());
            }
        });
    }

    /**
     * Hides the soft keyboard for this window before switching, then moves the pager to the tapped
     * tab's page.
     */
    @Override
    public void onTabSelected(int position, SavoTabItem savoTabItem) {
        // Swiping is turned off for tabs whose fragment handles swipes, and turned back on for
        // other tabs, whether a tab is tapped or its page swiped to.
        if(savoTabItem.getWillFragmentHandleSwipe()) {
            viewPager.setDocumentSwipable(false);
        } else {
            viewPager.setDocumentSwipable(true);
        }
        ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0);
        // When the position changes, this also triggers onPageSelected, which sets the tab
        // selection and the swipe flag again for the same position.
        viewPager.setCurrentItem(position);
    }
}
