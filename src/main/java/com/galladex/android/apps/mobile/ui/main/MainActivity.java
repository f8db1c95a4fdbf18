/*
 * Drives the home screen. onActivityCreate builds the drawer and the landing page and restores the
 * saved entry, the two initialize hooks pick what a plain start or a deep link shows, and
 * onPostCreate syncs the drawer and the tablet sections. Every section change goes through
 * showSection, which records selectedDrawerItem, checks the drawer row, resets the action bar and
 * swaps the two containers. The landing fragments live in one container for the activity's life,
 * while any other section is a single fragment tagged TAG_SECTION in the other. Back presses, tab
 * changes and collapse requests all feed into selectedDrawerItem, collapsedSection and
 * isDrawerIndicatorEnabled, the three values saved across recreation.
 */
package com.galladex.android.apps.mobile.ui.main;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.LandingPageItemFragment;
import com.galladex.android.apps.mobile.ui.PresentationKitsFragment;
import com.galladex.android.apps.mobile.ui.QuickStartItemsFragment;
import com.galladex.android.apps.mobile.ui.RecommendedKitsFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.SubscriptionsPhoneFragment;
import com.galladex.android.apps.mobile.ui.SubscriptionsTabletFragment;
import com.galladex.android.apps.mobile.ui.WhiteboardsFragment;
import com.galladex.android.apps.mobile.ui.createPost.CreatePostActivity;
import com.galladex.android.apps.mobile.ui.customized.CustomizedDocumentMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.download.DownloadMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.helper.FragmentConstants;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabView;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoViewPager;
import com.galladex.android.apps.mobile.ui.landing.phone.SectionsPagerAdapter;
import com.galladex.android.apps.mobile.ui.landing.tablet.LandingPageSlideSectionsListener;
import com.galladex.android.apps.mobile.ui.masterdetail.NavigationDrawerEnabler;
import com.galladex.android.apps.mobile.ui.question.QuestionMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.recentlyviewed.RecentlyViewedMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;
import com.galladex.android.apps.mobile.ui.uploadphotovideo.UploadMediaActivity;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;

import java.util.ArrayList;

/**
 * Home screen of the application, opened after activation or login and by the deep links that
 * ActivityMapper maps to it. A slide-out drawer lists the sections. The landing page (quick start
 * items, recommended kits and presentation kits: tabs on phones, side by side on tablets) stays in
 * the activity; the other sections are fragments shown in place of it, one at a time. Drawer
 * entries that are screens of their own (search, app info, create post, upload) start their
 * activity instead.
 */
public class MainActivity extends DeepLinkActivity implements NavigationDrawerEnabler,
        LandingPageSlideSectionsListener, SavoTabView.TabSelectListener, AdapterView.OnItemClickListener {

    /**
     * Boolean extra; false when the activity is started only to sit beneath another screen, so a
     * running instance keeps its content. Missing counts as true.
     */
    public static final String RELOAD_ACTIVITY = "reloadActivity";

    /**
     * One tag for whichever non-landing section is shown, so back handling and removal find it
     * without knowing its class.
     */
    private static final String TAG_SECTION = "mainSectionFragmentTag";
    /**
     * Bundle keys for the three values that describe what is shown; onActivityCreate reads them
     * back from the saved state.
     */
    private static final String KEY_SELECTED_DRAWER_ITEM = "MainActivity::SelectedDrawerItem";
    private static final String KEY_COLLAPSED_SECTION = "MainActivity::CollapsedSection";
    private static final String KEY_DRAWER_INDICATOR_ENABLED = "MainActivity::DrawerIndicatorEnabled";

    /**
     * Width share of a collapsed tablet landing section against 1 for an expanded one.
     */
    private static final float COLLAPSED_SECTION_WEIGHT = 0.35f;

    /**
     * Live instances; a relaunch creates the new instance before the old one is destroyed, so a
     * single flag would be cleared while the new one runs.
     */
    private static int sLaunchedInstanceCount = 0;

    /**
     * The entries of the drawer, in list order. The first ones are sections shown in this
     * activity; the rest start screens of their own.
     */
    private enum DrawerItem {
        /**
         * Ordinals double as drawer row positions, and for the first three as landing tab
         * positions. Reordering entries therefore moves both the drawer row and the tab that a
         * click maps to.
         */
        QUICK_START(R.string.quickstartItemsMenuTitle),
        RECOMMENDED_KITS(R.string.recKitMenuTitle),
        PRESENTATION_KITS(R.string.presentationKitsMenuTitle),
        SUBSCRIPTIONS(R.string.subscriptionsMenuTitle),
        RECENTLY_VIEWED(R.string.recentMenuTitle),
        QUESTIONS(R.string.questionsMenuTitle),
        DOWNLOADS(R.string.downloadsMenuTitle),
        CUSTOMIZED_DOCS(R.string.customizedMenuTitle),
        WHITEBOARDS(R.string.whiteboardsMenuTitle),
        /**
         * Entries from here on are not sections: isSection compares ordinals with WHITEBOARDS, so
         * a new section must be declared before SEARCH.
         */
        SEARCH(R.string.searchMenuTitle),
        CREATE_POST(R.string.createPostMenuTitle),
        UPLOAD_MEDIA(R.string.uploadMediaMenuTitle),
        APP_INFO(R.string.menu_app_info);

        private final int titleResId;

        private DrawerItem(int titleResId) {
            this.titleResId = titleResId;
        }

        /**
         * These three are shown by the landing container rather than by a fragment under
         * TAG_SECTION.
         */
        boolean isLandingPage() {
            return this == QUICK_START || this == RECOMMENDED_KITS || this == PRESENTATION_KITS;
        }

        /**
         * Relies on declaration order. For example, SUBSCRIPTIONS (ordinal 3) is a section and
         * SEARCH (ordinal 9) is not.
         */
        boolean isSection() {
            return ordinal() <= WHITEBOARDS.ordinal();
        }
    }

    /**
     * All set in onActivityCreate. updateNavigationDrawerState null-checks drawerToggle and
     * drawerLayout, so it works even if called before they exist.
     */
    private DrawerLayout drawerLayout = null;
    private ListView drawerListView = null;
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Exactly one of these two containers is visible; showSelectedContainer picks which one from
     * selectedDrawerItem.
     */
    private View landingContainer = null;
    private View sectionContainer = null;

    /* Phone landing page */
    private SavoTabView landingTabView = null;
    /**
     * Phone only. Both stay null on tablets, and the null checks in onTabSelected and
     * bringLandingSectionToFront depend on that.
     */
    private SavoViewPager landingViewPager = null;

    /* Tablet landing page */
    private View quickStartSectionContainer = null;
    /**
     * Tablet only. While any of these is null, as on phones, updateLandingSections draws nothing.
     */
    private View recommendedKitsSectionContainer = null;
    private View presentationKitsSectionContainer = null;
    /**
     * At most one section is collapsed at a time; null means all three are at full weight.
     */
    private LandingPageSections collapsedSection = null;

    /**
     * Null until the first section is chosen. showSelectedContainer treats null as the landing
     * page, and the initialize hooks read null as nothing shown yet.
     */
    private DrawerItem selectedDrawerItem = null;
    /**
     * Mirrors the last value passed to updateNavigationDrawerState, so it can be saved and
     * reapplied even before the toggle exists.
     */
    private boolean isDrawerIndicatorEnabled = true;
    /**
     * Set while the activity is recreated from saved state, so the intent that started it does not
     * reset the restored section; cleared once creation is done.
     */
    private boolean isRestoringState = false;

    /**
     * True from onCreate to onDestroy of any instance.
     */
    public static boolean isLaunched() {
        return sLaunchedInstanceCount > 0;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Counted first, so isLaunched is already true for the rest of creation; onDestroy
        // balances this.
        sLaunchedInstanceCount++;
        // The drawer of a new screen starts closed, whatever an earlier instance left behind.
        SavoConf.IS_DRAWER_OPEN = false;

        // The drawer, its list and both containers must be found before setupDrawer and
        // setupLandingPage use them.
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerListView = (ListView) findViewById(R.id.main_drawer_list);
        landingContainer = findViewById(R.id.main_landing_container);
        sectionContainer = findViewById(R.id.main_section_container);

        if (savedInstanceState != null) {
            isRestoringState = true;
            // Enum constants come back through getSerializable. A value saved as null comes back
            // null, which the cast accepts and which means nothing was selected.
            selectedDrawerItem = (DrawerItem) savedInstanceState.getSerializable(KEY_SELECTED_DRAWER_ITEM);
            collapsedSection = (LandingPageSections) savedInstanceState.getSerializable(KEY_COLLAPSED_SECTION);
            isDrawerIndicatorEnabled = savedInstanceState.getBoolean(KEY_DRAWER_INDICATOR_ENABLED, true);
        }

        // Both run on every creation, restored or not. The drawer adapter must exist before any
        // setItemChecked call, and the landing views must exist before a landing section is
        // brought to front.
        setupDrawer();
        setupLandingPage();

        // Only a restored selection is redrawn here; on a fresh start it stays null until an
        // initialize hook fills it.
        if (selectedDrawerItem != null) {
            // The fragment manager has restored the section's fragment; only the views around it
            // are set up again.
            showSelectedContainer();
            drawerListView.setItemChecked(selectedDrawerItem.ordinal(), true);
            // A restored section that sets up the action bar itself does so when its view is
            // created again, after this.
            resetActionBar(getSectionTitle(selectedDrawerItem));
        }
        // Runs without saved state too, where the default true unlocks the drawer. After a restore
        // it locks the drawer again if a detail screen had turned the indicator off.
        updateNavigationDrawerState(isDrawerIndicatorEnabled);
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent intent) {
        // The restored section is already in place, and showing QUICK_START here would throw it
        // away.
        if (isRestoringState) {
            return;
        }
        // A running instance started only to sit beneath another screen keeps what it shows.
        if (selectedDrawerItem == null || intent.getBooleanExtra(RELOAD_ACTIVITY, true)) {
            // For example, RELOAD_ACTIVITY false while Downloads is shown keeps Downloads. With
            // the extra missing and Downloads shown, the screen goes back to quick start.
            showSection(DrawerItem.QUICK_START, null);
        }
    }

    /**
     * Opens the section a deep link names: the questions (forum, a topic, the user's questions or
     * replies, with the deep link bundle as the fragment's arguments), subscriptions, customized
     * documents or recently viewed. Any other link shows the landing page if nothing is shown yet.
     */
    @Override
    protected void initializeActivityForDeeplink(Bundle deepLinkBundle) {
        // A missing pattern is made non-null so the equalsIgnoreCase calls below cannot throw.
        String urlPattern = deepLinkBundle.getString(DEEP_LINK_URL_PATTERN);
        if (urlPattern == null) {
            urlPattern = "";
        }

        if (urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_FORUM)
                || urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_FORUM_INDEX)
                || urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_TOPIC)
                || urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_MY_QUESTIONS)
                || urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_MY_REPLIES)) {
            // Copying gives the fragment an arguments Bundle of its own, separate from the one
            // passed in.
            showSection(DrawerItem.QUESTIONS, new Bundle(deepLinkBundle));
        } else if (urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_SUBSCRIPTIONS)) {
            showSection(DrawerItem.SUBSCRIPTIONS, null);
        } else if (urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_CUSTOMIZED_DOCUMENTS)) {
            showSection(DrawerItem.CUSTOMIZED_DOCS, null);
        } else if (urlPattern.equalsIgnoreCase(ActivityMapper.WHITE_LIST_URL_RECENT_ITEMS)) {
            showSection(DrawerItem.RECENTLY_VIEWED, null);
        } else if (selectedDrawerItem == null) {
            showSection(DrawerItem.QUICK_START, null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the restore so the indicator matches the drawer's actual open state.
        drawerToggle.syncState();
        // Replaces the false set in onActivityCreate with the drawer's real state, now that it is
        // known.
        SavoConf.IS_DRAWER_OPEN = drawerLayout.isDrawerOpen(drawerListView);
        if (SavoConf.isDeviceTablet) {
            // The sections' views exist by now, so their header arrows (and a restored collapsed
            // section) can be drawn.
            updateLandingSections();
        }
        // Cleared here so later calls of initializeActivityForStandardFlow on this instance are no
        // longer skipped.
        isRestoringState = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its configuration-dependent resources.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are stored too, so a state with no selection or nothing collapsed restores
        // as null.
        outState.putSerializable(KEY_SELECTED_DRAWER_ITEM, selectedDrawerItem);
        outState.putSerializable(KEY_COLLAPSED_SECTION, collapsedSection);
        outState.putBoolean(KEY_DRAWER_INDICATOR_ENABLED, isDrawerIndicatorEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sLaunchedInstanceCount--;
    }

    /**
     * With the drawer indicator on, the home button opens and closes the drawer. With it off, the
     * item is left to the fragments, which use it to go back inside their section.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the fragments have had the item. A home press that took a section back to its
     * first level turns the drawer indicator on again, also for sections that do not do it
     * themselves.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean isHandled = super.onMenuItemSelected(featureId, item);
        // Only when the indicator is off, that is, while a section shows a detail. With the
        // indicator on, the toggle has already consumed the press.
        if (item.getItemId() == android.R.id.home && !isDrawerIndicatorEnabled) {
            enableDrawerIndicatorAtSectionRoot();
        }
        return isHandled;
    }

    /**
     * Back closes an open drawer, then goes back inside the current section, then returns from a
     * section to the landing page, and only on the landing page leaves the application.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerListView)) {
            drawerLayout.closeDrawer(drawerListView);
            return;
        }

        // Landing entries and a null selection skip this block and fall through to the default
        // back behaviour.
        if (selectedDrawerItem != null && !selectedDrawerItem.isLandingPage()) {
            Fragment sectionFragment = getSupportFragmentManager().findFragmentByTag(TAG_SECTION);
            if (sectionFragment != null && sectionFragment.isAdded()) {
                FragmentManager childFragmentManager = sectionFragment.getChildFragmentManager();
                // Each press pops one child level; the indicator comes back only once the last
                // level is gone.
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    // The immediate pop finishes before the next line, so
                    // enableDrawerIndicatorAtSectionRoot already sees the new, lower count.
                    childFragmentManager.popBackStackImmediate();
                    enableDrawerIndicatorAtSectionRoot();
                    return;
                }
            }
            // With no child level left, the section is dropped and quick start is shown instead of
            // leaving the app.
            showSection(DrawerItem.QUICK_START, null);
            return;
        }

        super.onBackPressed();
    }

    /**
     * On phones a section turns the drawer indicator off while it shows a detail, so the home
     * button shows a back arrow and reaches the section; the drawer cannot be swiped open then.
     */
    @Override
    public void updateNavigationDrawerState(boolean isToEnable) {
        // Stored first, so the value survives even while the toggle or the layout is still null.
        isDrawerIndicatorEnabled = isToEnable;
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(isToEnable);
        }
        if (drawerLayout != null) {
            // LOCK_MODE_LOCKED_CLOSED stops swipes from opening the drawer while the home button
            // acts as back.
            drawerLayout.setDrawerLockMode(isToEnable ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Tablet landing page: collapses the section whose header was tapped, expanding the other
     * one; a tap on a collapsed section's header expands it again.
     */
    @Override
    public void collapseSection(LandingPageSections landingPageSection) {
        LandingPageSections previouslyCollapsed = collapsedSection;
        // Works as a toggle: the same section twice clears the collapse, and a different section
        // takes over. For example, with RECOMMENDED_KITS collapsed, a tap on PRESENTATION_KITS
        // collapses PRESENTATION_KITS instead.
        collapsedSection = (previouslyCollapsed == landingPageSection) ? null : landingPageSection;

        // The formerly collapsed section gets enableView back, because updateLandingSections only
        // ever disables. A fragment without a view is skipped.
        if (previouslyCollapsed != null && previouslyCollapsed != collapsedSection) {
            LandingPageItemFragment expandedFragment = getLandingPageFragment(previouslyCollapsed);
            if (expandedFragment != null && expandedFragment.getView() != null) {
                expandedFragment.enableView();
            }
        }
        // Redraws the weights and arrows of all three containers from the new collapsedSection.
        updateLandingSections();
    }

    /**
     * Phone landing page: a tapped tab shows its page and checks its drawer entry.
     */
    @Override
    public void onTabSelected(int position, SavoTabItem savoTabItem) {
        // Guarded because the pager exists only on phones, and only once setupLandingPage has
        // given it an adapter.
        if (landingViewPager != null && landingViewPager.getAdapter() != null) {
            landingViewPager.setCurrentItem(position);
        }
        // Also reached from the pager's page listener, so the drawer follows taps and swipes
        // alike.
        onLandingTabShown(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drawer rows are in DrawerItem order, so the row position is the ordinal.
        DrawerItem drawerItem = DrawerItem.values()[position];
        drawerLayout.closeDrawer(drawerListView);

        if (drawerItem.isSection()) {
            showSection(drawerItem, null);
            return;
        }

        // The entry starts a screen of its own, so the current section stays checked.
        if (selectedDrawerItem != null) {
            drawerListView.setItemChecked(selectedDrawerItem.ordinal(), true);
        } else {
            // With no section chosen yet, the clicked row is unchecked so it does not stay
            // highlighted behind the new screen.
            drawerListView.setItemChecked(position, false);
        }

        switch (drawerItem) {
            case SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case CREATE_POST:
                startActivity(new Intent(this, CreatePostActivity.class));
                break;
            case UPLOAD_MEDIA:
                startActivity(new Intent(this, UploadMediaActivity.class));
                break;
            case APP_INFO:
                showApplicationInfo();
                break;
            // Section entries have already returned above, so only the four screen entries reach
            // this switch.
            default:
                break;
        }
    }

    private void setupDrawer() {
        // Titles are added in enum order, which is the position-to-ordinal mapping that
        // onItemClick relies on.
        ArrayList<String> drawerTitles = new ArrayList<String>();
        for (DrawerItem drawerItem : DrawerItem.values()) {
            drawerTitles.add(getString(drawerItem.titleResId));
        }
        // Uses the platform's activated row layout, so a row the list marks as checked is drawn
        // highlighted.
        drawerListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, drawerTitles));
        drawerListView.setOnItemClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fragments leave their menu items out while the drawer is open.
                SavoConf.IS_DRAWER_OPEN = true;
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Cleared on close so the fragments' menu items return when the menu is rebuilt.
                SavoConf.IS_DRAWER_OPEN = false;
                invalidateOptionsMenu();
            }
        };
        // Registered as a drawer listener, the toggle gets the slide and open/close events that
        // drive its indicator and the two callbacks above.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Builds the landing page. Phones get the sections as tabs; tablets get them side by side,
     * each in its own container under its FragmentConstants tag. Sections restored by the fragment
     * manager are kept and only get this activity as their listener again.
     */
    private void setupLandingPage() {
        // The landing layout is inflated into this container and attached, so the findViewById
        // calls below can reach its views.
        ViewGroup landingViewGroup = (ViewGroup) landingContainer;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (SavoConf.isDeviceTablet) {
            getLayoutInflater().inflate(R.layout.view_main_landing_tablet, landingViewGroup, true);
            quickStartSectionContainer = findViewById(R.id.main_landing_quick_start_container);
            recommendedKitsSectionContainer = findViewById(R.id.main_landing_recommended_kits_container);
            presentationKitsSectionContainer = findViewById(R.id.main_landing_presentation_kits_container);

            LandingPageItemFragment quickStartFragment =
                    (LandingPageItemFragment) fragmentManager.findFragmentByTag(FragmentConstants.TAG_QUICKSTART_ITEMS);
            LandingPageItemFragment recommendedKitsFragment =
                    (LandingPageItemFragment) fragmentManager.findFragmentByTag(FragmentConstants.TAG_RECOMMENDED_KITS);
            LandingPageItemFragment presentationKitsFragment =
                    (LandingPageItemFragment) fragmentManager.findFragmentByTag(FragmentConstants.TAG_PRESENTATION_KITS);
            // After a restore all three fragments come back from the fragment manager and keep
            // their state. If any is missing, it is created and all three are put in place with
            // replace.
            if (quickStartFragment == null || recommendedKitsFragment == null || presentationKitsFragment == null) {
                quickStartFragment = (quickStartFragment != null) ? quickStartFragment : new QuickStartItemsFragment();
                recommendedKitsFragment = (recommendedKitsFragment != null) ? recommendedKitsFragment : new RecommendedKitsFragment();
                presentationKitsFragment = (presentationKitsFragment != null) ? presentationKitsFragment : new PresentationKitsFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.main_landing_quick_start_container, quickStartFragment, FragmentConstants.TAG_QUICKSTART_ITEMS)
                        .replace(R.id.main_landing_recommended_kits_container, recommendedKitsFragment, FragmentConstants.TAG_RECOMMENDED_KITS)
                        .replace(R.id.main_landing_presentation_kits_container, presentationKitsFragment, FragmentConstants.TAG_PRESENTATION_KITS)
                        .commit();
            }
            // Set every time, including on restored fragments, so collapse requests reach this
            // instance.
            quickStartFragment.setLandingPageSlideSectionsListener(this);
            recommendedKitsFragment.setLandingPageSlideSectionsListener(this);
            presentationKitsFragment.setLandingPageSlideSectionsListener(this);
        } else {
            getLayoutInflater().inflate(R.layout.view_main_landing_phone, landingViewGroup, true);
            landingTabView = (SavoTabView) findViewById(R.id.main_landing_tab_view);
            landingViewPager = (SavoViewPager) findViewById(R.id.main_landing_pager);

            ArrayList<SavoTabItem> landingTabItems = new ArrayList<SavoTabItem>();
            // Tabs are added in drawer order. bringLandingSectionToFront and onLandingTabShown
            // rely on that order to convert between tab position and DrawerItem.
            landingTabItems.add(new SavoTabItem(getString(R.string.quickstartItemsMenuTitle),
                    DrawerItem.QUICK_START.ordinal(), QuickStartItemsFragment.class, this));
            landingTabItems.add(new SavoTabItem(getString(R.string.recKitMenuTitle),
                    DrawerItem.RECOMMENDED_KITS.ordinal(), RecommendedKitsFragment.class, this));
            landingTabItems.add(new SavoTabItem(getString(R.string.presentationKitsMenuTitle),
                    DrawerItem.PRESENTATION_KITS.ordinal(), PresentationKitsFragment.class, this));

            // The pager and the tab strip get the same list, so a page index and a tab position
            // always refer to the same section.
            landingViewPager.setAdapter(new SectionsPagerAdapter(fragmentManager, landingTabItems));
            landingViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab strip and the drawer in step when the user swipes.
                    landingTabView.setSelected(position);
                    onLandingTabShown(position);
                }
            });
            // The listener is set after the tabs are added, so adding them does not report the
            // first tab as chosen before a section is picked.
            landingTabView.addTabItems(landingTabItems);
            landingTabView.setTabSelectListener(this);
        }
    }

    /**
     * Shows a section of this activity and checks its drawer entry. A landing page entry removes
     * the section fragment and shows the landing page with that section in front; any other
     * section replaces the section fragment with a new one, given the arguments if not null.
     */
    private void showSection(DrawerItem drawerItem, Bundle arguments) {
        // Recorded first, because showSelectedContainer and onLandingTabShown read it.
        selectedDrawerItem = drawerItem;
        drawerListView.setItemChecked(drawerItem.ordinal(), true);

        // Sections set up the action bar for themselves when their view is created; until then
        // it shows the plain title, with the drawer indicator.
        resetActionBar(getSectionTitle(drawerItem));
        // A newly shown section starts at its first level, so the drawer is unlocked even if the
        // previous section had locked it.
        updateNavigationDrawerState(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment sectionFragment = fragmentManager.findFragmentByTag(TAG_SECTION);

        if (drawerItem.isLandingPage()) {
            // The old section fragment is removed, so TAG_SECTION finds nothing while the landing
            // page is shown.
            if (sectionFragment != null) {
                fragmentManager.beginTransaction().remove(sectionFragment).commit();
            }
            bringLandingSectionToFront(drawerItem);
        } else {
            // A new fragment every time, even for the section already shown, so choosing it again
            // starts it from its first level.
            Fragment newSectionFragment = createSectionFragment(drawerItem);
            if (arguments != null) {
                newSectionFragment.setArguments(arguments);
            }
            // Using replace under the single TAG_SECTION keeps at most one section fragment in the
            // container.
            fragmentManager.beginTransaction()
                    .replace(R.id.main_section_container, newSectionFragment, TAG_SECTION)
                    .commit();
        }

        showSelectedContainer();
        // Rebuilds the options menu for the section now in front.
        invalidateOptionsMenu();
    }

    private String getSectionTitle(DrawerItem drawerItem) {
        // Landing sections share the app name as their title; every other section uses its drawer
        // title.
        return drawerItem.isLandingPage() ? getString(R.string.app_name) : getString(drawerItem.titleResId);
    }

    private Fragment createSectionFragment(DrawerItem drawerItem) {
        switch (drawerItem) {
            case SUBSCRIPTIONS:
                // Subscriptions is the only section with separate phone and tablet fragments.
                return SavoConf.isDeviceTablet ? SubscriptionsTabletFragment.newInstance()
                        : SubscriptionsPhoneFragment.newInstance();
            case RECENTLY_VIEWED:
                return new RecentlyViewedMasterDetailFragment();
            case QUESTIONS:
                return new QuestionMasterDetailFragment();
            case DOWNLOADS:
                return new DownloadMasterDetailFragment();
            case CUSTOMIZED_DOCS:
                return new CustomizedDocumentMasterDetailFragment();
            case WHITEBOARDS:
                return new WhiteboardsFragment();
            default:
                // Reached only for landing and screen entries, which showSection and onItemClick
                // keep away from here.
                throw new IllegalArgumentException("Not a section shown in a fragment: " + drawerItem);
        }
    }

    /**
     * Turns the drawer indicator on when the section shows its first level, i.e. its child back
     * stack is empty.
     */
    private void enableDrawerIndicatorAtSectionRoot() {
        Fragment sectionFragment = getSupportFragmentManager().findFragmentByTag(TAG_SECTION);
        // A missing or detached section counts as being at its root, as on the landing page.
        if (sectionFragment == null || !sectionFragment.isAdded()
                || sectionFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            updateNavigationDrawerState(true);
        }
    }

    private void showSelectedContainer() {
        // Null counts as the landing page, so before any choice the landing container is the one
        // shown.
        boolean isLandingPage = selectedDrawerItem == null || selectedDrawerItem.isLandingPage();
        landingContainer.setVisibility(isLandingPage ? View.VISIBLE : View.GONE);
        sectionContainer.setVisibility(isLandingPage ? View.GONE : View.VISIBLE);
    }

    /**
     * Phones show the entry's tab; tablets expand the entry's section if it is collapsed.
     */
    private void bringLandingSectionToFront(DrawerItem drawerItem) {
        if (SavoConf.isDeviceTablet) {
            // Maps the entry to its tablet section; anything other than the two kit entries falls
            // back to quick start.
            LandingPageSections landingPageSection = (drawerItem == DrawerItem.RECOMMENDED_KITS)
                    ? LandingPageSections.RECOMMENDED_KITS_SECTION : (drawerItem == DrawerItem.PRESENTATION_KITS)
                    ? LandingPageSections.PRESENTATION_KITS_SECTION : LandingPageSections.QUICK_START_ITEMS_SECTION;
            // Only a collapsed target changes, through collapseSection's toggle. If the target is
            // already expanded, a different collapsed section stays as it is.
            if (collapsedSection == landingPageSection) {
                collapseSection(landingPageSection);
            }
        } else if (landingViewPager != null) {
            // The tabs are in drawer order: quick start, recommended kits, presentation kits.
            int position = drawerItem.ordinal() - DrawerItem.QUICK_START.ordinal();
            landingViewPager.setCurrentItem(position);
            landingTabView.setSelected(position);
        }
    }

    private void onLandingTabShown(int position) {
        // Only while a landing entry is selected, so pager events never move the drawer check away
        // from a section that is in front.
        if (selectedDrawerItem != null && selectedDrawerItem.isLandingPage()) {
            // The reverse of bringLandingSectionToFront: tab 1 gives ordinal 1, which is
            // RECOMMENDED_KITS.
            selectedDrawerItem = DrawerItem.values()[DrawerItem.QUICK_START.ordinal() + position];
            drawerListView.setItemChecked(selectedDrawerItem.ordinal(), true);
        }
    }

    /**
     * Draws the tablet landing sections for collapsedSection: a collapsed section narrows and is
     * dimmed and blocked by disableView, and the header arrows show which way a tap moves.
     */
    private void updateLandingSections() {
        // A missing container means a phone layout or setup that is not done yet, so nothing is
        // drawn.
        if (quickStartSectionContainer == null || recommendedKitsSectionContainer == null
                || presentationKitsSectionContainer == null) {
            return;
        }
        updateLandingSection(LandingPageSections.QUICK_START_ITEMS_SECTION, quickStartSectionContainer);
        updateLandingSection(LandingPageSections.RECOMMENDED_KITS_SECTION, recommendedKitsSectionContainer);
        updateLandingSection(LandingPageSections.PRESENTATION_KITS_SECTION, presentationKitsSectionContainer);
    }

    private void updateLandingSection(LandingPageSections landingPageSection, View sectionContainerView) {
        boolean isCollapsed = (collapsedSection == landingPageSection);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionContainerView.getLayoutParams();
        // When the row's space is split by weight, one collapsed section at 0.35 beside two at 1
        // gets 0.35/2.35 of it, roughly 15%.
        layoutParams.weight = isCollapsed ? COLLAPSED_SECTION_WEIGHT : 1f;
        // Setting the params again is what requests a new layout; changing the weight field alone
        // is not applied.
        sectionContainerView.setLayoutParams(layoutParams);

        LandingPageItemFragment fragment = getLandingPageFragment(landingPageSection);
        // The weight above applies even without the fragment's view. The rest needs the view and
        // waits for a later call, such as the one in onPostCreate.
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        // There is no matching enable here; collapseSection re-enables a section when it stops
        // being collapsed.
        if (isCollapsed) {
            fragment.disableView();
        }

        ImageView expandButton = (ImageView) fragment.getView().findViewById(R.id.expand_button_landing_page);
        if (expandButton != null) {
            expandButton.setVisibility(View.VISIBLE);
            expandButton.setImageResource(isCollapsed ? R.drawable.ic_next_item : R.drawable.ic_previous_item);
        }
    }

    private LandingPageItemFragment getLandingPageFragment(LandingPageSections landingPageSection) {
        // Same fallback as bringLandingSectionToFront: any other value maps to the quick start
        // tag.
        String tag = (landingPageSection == LandingPageSections.RECOMMENDED_KITS_SECTION)
                ? FragmentConstants.TAG_RECOMMENDED_KITS : (landingPageSection == LandingPageSections.PRESENTATION_KITS_SECTION)
                ? FragmentConstants.TAG_PRESENTATION_KITS : FragmentConstants.TAG_QUICKSTART_ITEMS;
        // Null until the tablet transaction has run or when no fragment has the tag; every caller
        // checks for it.
        return (LandingPageItemFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Takes back whatever custom view and options the last section put on the action bar, and
     * shows the title with the home button that carries the drawer indicator.
     */
    private void resetActionBar(String title) {
        // Returns early when the activity has no platform action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(null);
        // setDisplayOptions replaces all options at once, which drops DISPLAY_SHOW_CUSTOM and
        // anything else a section had turned on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(title);
    }

    private void showApplicationInfo() {
        Intent appInfoIntent = new Intent(this, SlidingOverlayActivity.class);
        Bundle appInfoBundle = new Bundle();
        // The overlay activity is told which fragment class to show through this bundle, which is
        // nested under its own extra key.
        appInfoBundle.putSerializable(SlidingOverlayActivity.KEY_FRAGMENT_CLASS_NAME, AppInfoFragment.class);
        appInfoIntent.putExtra(SlidingOverlayActivity.KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE, appInfoBundle);
        startActivity(appInfoIntent);
        // The overlay slides in by itself, so the activity transition is turned off.
        overridePendingTransition(0, 0);
    }
}
