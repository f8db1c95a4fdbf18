/*
 * Shows, on phones, the items tagged with a set of tags, reached either from an intent that
 * carries the tag list or from a deep link that holds a tag id. The standard path reads the tags
 * straight from the intent. The deep-link path starts a TagApiDataSource, whose TagViewNameTask
 * writes the returned tags into the intent and then runs the same initialize(). A three-child
 * flipper switches between loading, message and list, and the options menu reads the displayed
 * child to decide what to offer. mFilterOptions and mTagsList survive recreation; the fragment is
 * created once and afterwards only reloaded by applyFilter.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.TagResults;
import com.galladex.android.apps.mobile.model.Tags;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.TagViewPhoneFragment;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Phone tag view: hosts one TagViewPhoneFragment listing the items tagged with every tag of the
 * "TagsList" extra. A deep link carries only a tag id, so the tag names are fetched first. The
 * filter menu narrows the list to one item type through TagsSubscriptionsFilterDialogActivity.
 */
public class TagViewPhoneActivity extends DeepLinkActivity {

    /**
     * Intent extra holding an ArrayList of Tags. initialize() reads it, and the deep-link and
     * restore paths write it before calling initialize().
     */
    public static final String TAGS_LIST = "TagsList";

    /**
     * Used both to avoid adding a second fragment after a restore and to find the fragment again
     * when a filter is applied.
     */
    private static final String TAG_VIEW_FRAGMENT_TAG = "TagViewPhoneFragment";

    private static final String KEY_FILTER_OPTIONS = "TagViewFilterOptions";

    private static final String KEY_TAGS_LIST = "TagViewTagsList";

    private static final String TAGS_TITLE_SEPARATOR = ";";

    /**
     * Request code of the filter dialog; the dialog answers with result code 1.
     */
    private static final int FILTER_REQUEST_CODE = 1;

    private static final int FILTER_RESULT_CODE = 1;

    private ArrayList<Tags> mTagsList = null;

    /**
     * Tags shown before a recreation; a repeated deep link is not handled again by
     * DeepLinkActivity, so the screen is rebuilt from these.
     */
    private ArrayList<Tags> mRestoredTagsList = null;

    /**
     * Every item type the list can be narrowed to. Exactly one is checked: the one the fragment
     * currently shows.
     */
    private ArrayList<Filter> mFilterOptions = null;

    /**
     * Non-null only while a name lookup runs; it is cleared once a response or a reported failure
     * arrives, which onPostCreate and onDestroy rely on.
     */
    private ISavoAPIDataSource mTagApiDataSource = null;

    /**
     * The ordinals are the child indexes of the flipper in activity_tag_view_phone.
     */
    private enum TagViewFlipper {
        LOADING_VIEW, SAVO_MESSAGE_VIEW, TAG_VIEW_BODY;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tag_view_phone);

        // The chosen filter survives recreation; the fragment keeps its own copy in its arguments.
        if (savedInstanceState != null) {
            // Unchecked casts: the bundle holds what onSaveInstanceState stored, and either list
            // is null if it was null at that time.
            mFilterOptions = (ArrayList<Filter>) savedInstanceState
                    .getSerializable(KEY_FILTER_OPTIONS);
            mRestoredTagsList = (ArrayList<Tags>) savedInstanceState
                    .getSerializable(KEY_TAGS_LIST);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // setDisplayOptions replaces all display flags, so only the custom view and the up
            // arrow stay on; the custom view itself is set later in setupActionBar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setHomeButtonEnabled(true);
        }
        // The screen hit is sent each time this method runs, recreations included.
        IAnalyticsDataModel model = AnalyticsDataFactory.createScreenHit(getResources()
                .getString(R.string.tag_view_title));
        AnalyticsServiceManager.getInstance().send(model);
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent intent) {
        initialize();
    }

    @Override
    protected void initializeActivityForDeeplink(Bundle bundle) {
        // Shows the loading child while the tag names are fetched.
        showView(TagViewFlipper.LOADING_VIEW);
        String requestUrl = bundle.getString(DEEP_LINK_URL);
        Uri uri = Uri.parse(requestUrl);
        // getQueryParameter gives null when the link has no id parameter, and that null is passed
        // on to the lookup as it is.
        String id = uri.getQueryParameter("id");

        // Stops a lookup that is already running, so only the latest one can update the screen.
        if (mTagApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mTagApiDataSource);
        }
        mTagApiDataSource = new TagApiDataSource(id);
        SavoAPICallManager.getInstance().startAPI(mTagApiDataSource);
    }

    /**
     * A deep link seen before a recreation reaches neither init path, so the screen is rebuilt
     * here from the saved tags, or the tag names are fetched again if they had not arrived.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Both null means this instance has built no list and has no lookup in flight.
        if (mTagsList == null && mTagApiDataSource == null) {
            Bundle deepLinkBundle = getIntent().getBundleExtra(DEEP_LINK_BUNDLE);
            if (mRestoredTagsList != null) {
                // Puts the saved tags where initialize() expects them, so the restore reuses the
                // standard path.
                getIntent().putExtra(TAGS_LIST, mRestoredTagsList);
                initialize();
            } else if (deepLinkBundle != null) {
                initializeActivityForDeeplink(deepLinkBundle);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_FILTER_OPTIONS, mFilterOptions);
        // mTagsList is still null if the lookup had not finished, so after recreation onPostCreate
        // fetches the names again.
        outState.putSerializable(KEY_TAGS_LIST, mTagsList);
    }

    @Override
    protected void onDestroy() {
        // A name lookup still in flight must not reach the views of a destroyed activity.
        if (mTagApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mTagApiDataSource);
        }
        super.onDestroy();
    }

    private void initialize() {
        // A missing extra gives an empty list, so the title is empty and the fragment gets no tags
        // instead of failing.
        mTagsList = (ArrayList<Tags>) getIntent().getSerializableExtra(TAGS_LIST);
        if (mTagsList == null) {
            mTagsList = new ArrayList<Tags>();
        }
        mFilterOptions = getAvailableFilterOptions();
        setupActionBar();
        showView(TagViewFlipper.TAG_VIEW_BODY);

        // After a restore the fragment manager already holds the fragment, with its tags, filter
        // and view-by in its arguments, so it is only created on a fresh start.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_VIEW_FRAGMENT_TAG) == null) {
            TagViewPhoneFragment fragment = TagViewPhoneFragment.newInstance(mTagsList,
                    getSelectedFilter());
            fm.beginTransaction()
                    .replace(R.id.tag_view_phone_container, fragment, TAG_VIEW_FRAGMENT_TAG)
                    .commit();
        }
        // Rebuilds the menu, so onPrepareOptionsMenu sees the body child and shows the filter
        // item.
        invalidateOptionsMenu();
    }

    /**
     * Shows the tag names as the title. Several tags get the multi-tag icon and are joined with
     * ";", a single tag is shown by its name alone.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        View titleView = getLayoutInflater().inflate(R.layout.view_full_screen_title, null);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.title_text_view);

        StringBuilder sb = new StringBuilder();
        String joiner = "";
        // With tags A and B the title reads "A;B" with the multi-tag icon; with only A the joiner
        // stays empty and no icon is set.
        if (mTagsList.size() > 1) {
            joiner = TAGS_TITLE_SEPARATOR;
            Drawable dr = getResources().getDrawable(R.drawable.multi_tag_icon);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        }
        for (int i = 0; i < mTagsList.size(); i++) {
            sb.append(mTagsList.get(i).Name);
            if (i < mTagsList.size() - 1) {
                sb.append(joiner);
            }
        }
        titleTextView.setText(sb.toString());

        // The custom title is centred in the action bar and takes the bar's full height.
        titleView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setCustomView(titleView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Custom pages are never listed on phones (TagViewContainer drops them), so they have no
     * filter option here. "All" sends no item type at all, which the fragment marks with "-1".
     */
    private ArrayList<Filter> getAvailableFilterOptions() {
        // Built only once; later calls return the same list, so a restored or applied choice is
        // kept.
        if (mFilterOptions == null) {
            mFilterOptions = new ArrayList<Filter>();
            // The first option is checked at the start and is also the fallback of
            // getSelectedFilter; the second argument is the value each option hands to the
            // fragment.
            mFilterOptions.add(new Filter(getResources().getString(R.string.filter_all), "-1", -1, true));
            mFilterOptions.add(new Filter(getResources().getString(R.string.filter_documents), "2", -1, false));
            mFilterOptions.add(new Filter(getResources().getString(R.string.filter_posts), "4", -1, false));
            mFilterOptions.add(new Filter(getResources().getString(R.string.filter_users), "32", -1, false));
            mFilterOptions.add(new Filter(getResources().getString(R.string.filter_questions), "524288", -1, false));
        }
        return mFilterOptions;
    }

    private Filter getSelectedFilter() {
        // Returns the first checked option; if none is checked, it falls back to the first one,
        // All.
        for (Filter filter : mFilterOptions) {
            if (filter.isChecked) {
                return filter;
            }
        }
        return mFilterOptions.get(0);
    }

    private void showFilterScreen() {
        Intent intent = new Intent(this, TagsSubscriptionsFilterDialogActivity.class);
        // Passes this activity's own list; the dialog works on a copy, so nothing here changes
        // until applyFilter runs.
        intent.putExtra(TagsSubscriptionsFilterDialogActivity.FILTER_ARRAY, mFilterOptions);
        intent.putExtra(TagsSubscriptionsFilterDialogActivity.FRAGMENT_TITLE,
                getResources().getString(R.string.filter_screen_title_tags));
        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Needs both codes and some data; Cancel sets no result, so it leaves the current filter
        // untouched.
        if (FILTER_REQUEST_CODE == requestCode && FILTER_RESULT_CODE == resultCode && data != null) {
            ArrayList<Filter> selectedFilters = (ArrayList<Filter>) data
                    .getSerializableExtra(TagsSubscriptionsFilterDialogActivity.FILTER_ARRAY);
            if (selectedFilters != null && selectedFilters.size() > 0) {
                // Only the first entry is read, since the dialog returns exactly one.
                applyFilter(selectedFilters.get(0));
            }
        }
    }

    /**
     * The dialog returns copies, so the option is found again by its title. The fragment keeps
     * its view-by choice (null) and starts again from the first page.
     */
    private void applyFilter(Filter selectedFilter) {
        Filter appliedFilter = null;
        for (Filter filter : mFilterOptions) {
            // Matches by title: if no title matches, every option ends up unchecked and the
            // fragment is not reloaded, and getSelectedFilter would then fall back to the first
            // option.
            filter.isChecked = filter.title.equals(selectedFilter.title);
            if (filter.isChecked) {
                appliedFilter = filter;
            }
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VIEW_FRAGMENT_TAG);
        // The instanceof check also rules out a null fragment.
        if (appliedFilter != null && fragment instanceof TagViewPhoneFragment) {
            ((TagViewPhoneFragment) fragment).loadFragmentWithArguments(mTagsList, appliedFilter,
                    null, true);
        }
    }

    private void showView(TagViewFlipper view) {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
        viewFlipper.setDisplayedChild(view.ordinal());
    }

    private void showNoSuchTagMessage() {
        showView(TagViewFlipper.SAVO_MESSAGE_VIEW);
        SavoMessageView messageView = (SavoMessageView) findViewById(R.id.savo_message_view);
        messageView.showMessage(
                getResources().getString(R.string.tag_view_no_such_tag_title),
                getResources().getString(R.string.tag_view_no_such_tag_description),
                R.drawable.tags_blank);
    }

    private RestClient getRestClientToFetchTagName(String id) {
        RestClient r = RestClientFactory.getApiRestClient("Tags/NamesFromIds");
        // The tag id is passed as a parameter name with an empty value.
        r.addParam(id, "");
        return r;
    }

    private class TagApiDataSource implements ISavoAPIDataSource {

        private String tagId = null;

        public TagApiDataSource(String id) {
            tagId = id;
        }

        @Override
        public RestClient getRestClient() {
            // A new RestClient is built each time the call manager asks for one, from the id
            // captured at construction.
            return getRestClientToFetchTagName(tagId);
        }

        @Override
        public Class getResponseClassType() {
            return TagResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            // Each call hands out a new handler; the handler writes to this activity's fields and
            // views.
            return new TagViewNameTask();
        }

        @Override
        public boolean returnRawData() {
            // With false, the handler gets a parsed TagResults, the class returned by
            // getResponseClassType.
            return false;
        }
    }

    private class TagViewNameTask implements IProcessResponse<TagResults> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void processResponse(TagResults response) {
            // Cleared first, so onPostCreate and onDestroy no longer treat the lookup as running.
            mTagApiDataSource = null;
            // A null response or an empty result list is treated as "no such tag".
            if (response != null && response.Items != null && response.Items.size() > 0) {
                // initialize() reads the tag list from the intent, as in the standard flow.
                ArrayList<Tags> tagsList = new ArrayList<Tags>(response.Items);
                getIntent().putExtra(TAGS_LIST, tagsList);
                initialize();
            } else {
                showNoSuchTagMessage();
                // With the message child shown, onPrepareOptionsMenu now hides the menu.
                invalidateOptionsMenu();
            }
        }

        @Override
        public void processException(Exception e) {
            // Shows a message only when the shared handler did not handle the exception.
            if (!SavoExceptionHandler.handleException(e)) {
                // When the shared handler takes the exception instead, the field stays set and the
                // loading child stays on screen.
                mTagApiDataSource = null;
                // Socket and unknown-host errors get the offline message; any other error is shown
                // as a missing tag.
                if (e instanceof SocketException || e instanceof UnknownHostException) {
                    showView(TagViewFlipper.SAVO_MESSAGE_VIEW);
                    SavoMessageView messageView = (SavoMessageView) findViewById(R.id.savo_message_view);
                    messageView.showMessage(SavoMessageView.MessageType.OFFLINE);
                } else {
                    showNoSuchTagMessage();
                }
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag_view_phone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
        // Maps the displayed child index back to the enum through values(), which relies on the
        // same order.
        TagViewFlipper currentView = TagViewFlipper.values()[viewFlipper.getDisplayedChild()];
        // The filter only applies once the list is shown; the menu is hidden with the message view.
        MenuItem filterItem = menu.findItem(R.id.menu_tag_filter);
        if (filterItem != null) {
            filterItem.setVisible(TagViewFlipper.TAG_VIEW_BODY == currentView);
        }
        // Returning false hides the whole menu while the message is shown; on the loading child
        // the menu appears without the filter item.
        return TagViewFlipper.SAVO_MESSAGE_VIEW != currentView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up button finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_tag_filter:
                showFilterScreen();
                break;
            case R.id.menu_tag_app_info:
                launchAppInfo();
                break;
            case R.id.menu_tag_help:
                showHelpScreen();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void launchAppInfo() {
        Intent intent = new Intent(this, SlidingOverlayActivity.class);
        Bundle bundle = new Bundle();
        // The fragment class goes as a Serializable Class object inside a nested bundle, which is
        // the extra the overlay activity is started with.
        bundle.putSerializable("fragmentClassName", AppInfoFragment.class);
        intent.putExtra("slidingOverlayActivityBundle", bundle);
        startActivity(intent);
        // Passing 0 for both animations turns off the transition into the overlay.
        overridePendingTransition(0, 0);
    }

    private void showHelpScreen() {
        Intent intent = new Intent(this, HelpScreenActivity.class);
        intent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE,
                HelpScreenType.HELP_SCREEN_TYPE_TAG_VIEW);
        startActivity(intent);
    }
}
