/*
 * Shows the items for one or more tags in an activity whose action bar holds the joined tag names
 * and a spinner that switches between a filtered layout and a sorted layout. In the standard flow
 * the tag list comes from an intent extra. In the deep-link flow a loading view is shown while the
 * tag id in the URL is resolved to names by an API call, whose handler writes the list back into
 * the intent and then runs the same initialization. Spinner position 0 shows five filter fragments
 * in containers 1 to 5, and any other position replaces them with three view-by fragments in
 * containers 1 to 3. Every fragment reports its item count through totalItemsAvailable, which sums
 * the counts into the label of the selected spinner option.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Listens to its own view-by spinner and to the count callbacks of every TagViewTabFragment it
 * creates.
 */
public class TagViewTabActivity extends DeepLinkActivity implements
        AdapterView.OnItemSelectedListener, TagViewTabFragment.TotalCountCallbackListener {

    /**
     * Intent extra key holding a serializable ArrayList of Tags; initialize reads it, and
     * TagViewNameTask rewrites it after a deep-link lookup.
     */
    public static final String TAGS_LIST = "TagsList";

    /**
     * Intent extra key under which onActivityCreate keeps the saved-instance bundle, so initialize
     * can tell a fresh start (null) from a re-creation.
     */
    private final String SAVED_INSTANCE_BUNDLE = "SavedInstanceBundle";

    /**
     * Set on every spinner text view; onItemSelected reacts only when the selected view carries
     * this tag.
     */
    private final String TAG_ITEM_VIEW_TAG = "ViewBy";

    /**
     * Placed between tag names in the title only when there is more than one tag.
     */
    private final String TAGS_TITLE_SEPARATOR = ";";

    private ArrayList<Tags> mTagsList = null;

    private ArrayList<String> mFilterOptions = null;

    private ArrayList<String> mViewByOptions = null;

    private ArrayList<TagViewTabFragment> mTagViewFilterFragmentsArray = null;

    private ArrayList<TagViewTabFragment> mTagViewViewByFragmentsArray = null;

    private Spinner mViewBySpinner = null;

    /**
     * Running sum of the counts reported by the fragments now shown; every spinner selection
     * resets it to 0.
     */
    private int totalAvailableItems = 0;

    /**
     * The first callback for position 0 only clears this flag, because initialize has already
     * added or restored the filter fragments and must not add them twice.
     */
    private boolean mSkip = true;

    private ISavoAPIDataSource mTagApiDataSource = null;

    /**
     * The string values are the fragment tags used for containers 1 to 3, so initViewByFragments
     * and removeAllViewByFragments depend on this declaration order.
     */
    private enum ViewByFragment {
        HIGHEST_RATED("HighestRated"), MOST_POPULAR("MostPopular"), RECENTLY_UPDATED(
                "RecentlyUpdated");

        private final String viewBy;

        private ViewByFragment(String value) {
            viewBy = value;
        }

        public boolean viewByOptions(String value) {
            // A null value yields false instead of throwing.
            return value == null ? false : viewBy.equals(value);
        }

        public String toString() {
            return viewBy;
        }
    }

    /**
     * Element i of values() tags the filter fragment in container i+1, so this order must match
     * the order in which initFilterFragments fills its list.
     */
    private enum FilterFragment {
        DOCUMENTS("Documents"), POSTS("Posts"), CUSTOM_PAGES("CustomPages"), USERS(
                "Users"), QUESTIONS("Questions");

        private final String filter;

        private FilterFragment(String value) {
            filter = value;
        }

        public boolean equalsFilter(String value) {
            return value == null ? false : filter.equals(value);
        }

        public String toString() {
            return filter;
        }
    }

    /**
     * Labels come from a string-array resource; each label is a format string whose single %s
     * receives the count text.
     */
    private class ViewByAdapter extends BaseAdapter {

        private String[] mViewByOptions = null;

        public ViewByAdapter() {
            // Reads the activity's resources, so it must be created after the activity has a
            // context, as setupActionBar does.
            mViewByOptions = getResources().getStringArray(R.array.tags_view_by_options);
        }

        @Override
        public int getCount() {
            return mViewByOptions.length;
        }

        @Override
        public Object getItem(int index) {
            return mViewByOptions[index];
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        /**
         * Builds the closed spinner view. Only the selected position gets the count text; for
         * example, with a total of 12 the label's %s becomes " (12) ".
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            TextView tv;
            String count;
            if (convertView == null) {
                tv = (TextView) View.inflate(TagViewTabActivity.this,
                        R.layout.tags_spinner_textview, null);
            } else {
                tv = (TextView) convertView;
            }

            count = "";
            if (mViewBySpinner.getSelectedItemPosition() == index) {
                count = getFormattedCountString(totalAvailableItems);
            }
            tv.setText(String.format(mViewByOptions[index], count));
            tv.setTag(TAG_ITEM_VIEW_TAG);
            return tv;
        }

        /**
         * Builds a drop-down row. Its label gets an empty count, and only the selected row shows a
         * checkmark.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            RelativeLayout textLayout;
            TextView title;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) TagViewTabActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                textLayout = (RelativeLayout) inflater.inflate(
                        R.layout.tags_spinner_dropdown_view, null);
                title = (TextView) textLayout.findViewById(R.id.title_text);
            } else {
                textLayout = (RelativeLayout) view;
                title = (TextView) textLayout.findViewById(R.id.title_text);
            }

            // The checkmark is hidden first because a recycled row may still have it visible from
            // another position.
            textLayout.findViewById(R.id.checkmark).setVisibility(View.GONE);
            if (mViewBySpinner.getSelectedItemPosition() == position) {
                textLayout.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
            }

            title.setText(String.format(mViewByOptions[position], ""));
            title.setTag(TAG_ITEM_VIEW_TAG);

            return textLayout;
        }

        /**
         * Rewrites the text of the spinner's currently shown view directly instead of going
         * through getView, then requests a layout pass so the spinner picks up the new text.
         */
        public void setCount(int count) {
            TextView v = (TextView) mViewBySpinner.getSelectedView();
            int itemPos = mViewBySpinner.getSelectedItemPosition();
            v.setText(String.format(mViewByOptions[itemPos],
                    getFormattedCountString(count)));
            mViewBySpinner.requestLayout();
        }

        /**
         * A count of 7 gives " (7) ". A count of 0 or below gives two spaces, so the label shows
         * no number.
         */
        private String getFormattedCountString(int count) {
            return String.format(" %s ", count > 0 ? "(" + count + ")" : "");
        }
    }

    /**
     * The bundle is stored in the intent because initialize reads it from there rather than
     * receiving it as a parameter. Every creation also sends one screen-hit analytics event.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceBundle) {
        setContentView(R.layout.activity_tag_view);
        getIntent().putExtra(SAVED_INSTANCE_BUNDLE, savedInstanceBundle);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setHomeButtonEnabled(true);
        }
        IAnalyticsDataModel model = AnalyticsDataFactory.createScreenHit(getResources()
                .getString(R.string.tag_view_title));
        AnalyticsServiceManager.getInstance().send(model);
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent intent) {
        initialize();
    }

    /**
     * Shows the loading view, takes the "id" query parameter from the deep-link URL and starts the
     * name lookup. TagViewNameTask finishes the setup once the response arrives.
     */
    @Override
    protected void initializeActivityForDeeplink(Bundle bundle) {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
        viewFlipper.setDisplayedChild(TagViewFlipper.LOADING_VIEW.ordinal());
        String requestUrl = bundle.getString("deepLinkUrl");
        Uri uri = Uri.parse(requestUrl);
        String id = uri.getQueryParameter("id");
        mTagApiDataSource = new TagApiDataSource(id);
        SavoAPICallManager.getInstance().startAPI(mTagApiDataSource);
    }

    /**
     * Loads the tags and sets up the action bar. On a fresh start it adds the filter fragments; on
     * re-creation it only shows the body, because the fragment manager restores the fragments
     * itself.
     */
    private void initialize() {
        mTagsList = (ArrayList<Tags>) getIntent().getSerializableExtra(TAGS_LIST);
        mFilterOptions = getAvailableFilterOptions();
        mViewByOptions = getAvailableViewByOptions();
        setupActionBar();
        Bundle bundle = getIntent().getBundleExtra(SAVED_INSTANCE_BUNDLE);
        if (bundle == null) {
            initFilterFragments();
        } else {
            ViewFlipper flipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
            flipper.setDisplayedChild(TagViewFlipper.TAG_VIEW_BODY.ordinal());
            // Marks the restored filter or view-by fragments as shown, so the remove methods
            // remove them by tag.
            if (getSupportFragmentManager().findFragmentByTag(
                    FilterFragment.values()[0].toString()) != null) {
                mTagViewFilterFragmentsArray = new ArrayList<TagViewTabFragment>();
            }
            if (getSupportFragmentManager().findFragmentByTag(
                    ViewByFragment.values()[0].toString()) != null) {
                mTagViewViewByFragmentsArray = new ArrayList<TagViewTabFragment>();
            }
        }
    }

    /**
     * Installs the custom header and fills in its title and spinner. Setting the adapter and
     * listener here means spinner selection callbacks can only start after this runs.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.tag_view_header);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        LinearLayout l = (LinearLayout) getActionBar().getCustomView();
        StringBuilder sb = new StringBuilder();
        String joiner = "";
        // With tags "A" and "B" the title is "A;B" with the multi-tag icon. A single tag "A" gives
        // "A" with no icon and no separator.
        if (mTagsList.size() > 1) {
            joiner = TAGS_TITLE_SEPARATOR;
            Drawable dr = getResources().getDrawable(R.drawable.multi_tag_icon);
            TextView tv = (TextView) l.findViewById(R.id.tag_view_title);
            tv.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        }
        for (int i = 0; i < mTagsList.size(); i++) {
            sb.append(mTagsList.get(i).Name);
            if (i < mTagsList.size() - 1) {
                sb.append(joiner);
            }
        }

        ((TextView) l.findViewById(R.id.tag_view_title)).setText(sb.toString());
        mViewBySpinner = (Spinner) l.findViewById(R.id.view_by_spinner);
        mViewBySpinner.setAdapter(new ViewByAdapter());

        mViewBySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Requests the "Tags/NamesFromIds" endpoint, passing the id as a parameter name with an empty
     * value.
     */
    private RestClient getRestClientToFetchTagName(String id) {
        RestClient r = RestClientFactory.getApiRestClient("Tags/NamesFromIds");
        r.addParam(id, "");
        return r;
    }

    /**
     * Adds all five filter fragments in one transaction and switches the flipper to the body. The
     * fragment at list index i gets tag FilterFragment.values()[i], which the tag lookups in
     * initialize and removeAllFilterFragments rely on.
     */
    private void initFilterFragments() {
        // The list is built anew on each call, so switching back to filters adds fresh fragments
        // that fetch their items from the first page again.
        mTagViewFilterFragmentsArray = new ArrayList<TagViewTabFragment>();
        mTagViewFilterFragmentsArray.add(getTagViewTabFragment("2"));
        mTagViewFilterFragmentsArray.add(getTagViewTabFragment("1"));
        mTagViewFilterFragmentsArray.add(getTagViewTabFragment("32"));
        mTagViewFilterFragmentsArray.add(getTagViewTabFragment("4"));
        mTagViewFilterFragmentsArray.add(getTagViewTabFragment("524288"));

        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
        flipper.setDisplayedChild(TagViewFlipper.TAG_VIEW_BODY.ordinal());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.container_1, mTagViewFilterFragmentsArray.get(0),
                FilterFragment.values()[0].toString());
        ft.add(R.id.container_2, mTagViewFilterFragmentsArray.get(1),
                FilterFragment.values()[1].toString());
        ft.add(R.id.container_3, mTagViewFilterFragmentsArray.get(2),
                FilterFragment.values()[2].toString());
        ft.add(R.id.container_4, mTagViewFilterFragmentsArray.get(3),
                FilterFragment.values()[3].toString());
        ft.add(R.id.container_5, mTagViewFilterFragmentsArray.get(4),
                FilterFragment.values()[4].toString());
        ft.commit();
    }

    /**
     * Looks fragments up by tag rather than using the list entries, so it also removes fragments
     * that the fragment manager restored after re-creation, when initialize left the list empty.
     */
    private void removeAllFilterFragments() {
        if (mTagViewFilterFragmentsArray != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (FilterFragment filter : FilterFragment.values()) {
                ft.remove(fm.findFragmentByTag(filter.toString()));
            }
            ft.commit();
            // No list means no filter fragments are shown, so a second call removes nothing.
            mTagViewFilterFragmentsArray = null;
        }
    }

    /**
     * Builds new fragments only when the list is null. Since removeAllViewByFragments nulls the
     * list, every call made after a removal adds a fresh set.
     */
    private void initViewByFragments() {

        if (mTagViewViewByFragmentsArray == null) {
            mTagViewViewByFragmentsArray = new ArrayList<TagViewTabFragment>();
            mTagViewViewByFragmentsArray.add(getTagViewTabFragment("highestrated"));
            mTagViewViewByFragmentsArray.add(getTagViewTabFragment("popular"));
            mTagViewViewByFragmentsArray.add(getTagViewTabFragment("updated"));
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The selected spinner position is not passed in, so containers 1 to 3 always receive
        // these same three fragments in this order.
        ft.add(R.id.container_1, mTagViewViewByFragmentsArray.get(0),
                ViewByFragment.values()[0].toString());
        ft.add(R.id.container_2, mTagViewViewByFragmentsArray.get(1),
                ViewByFragment.values()[1].toString());
        ft.add(R.id.container_3, mTagViewViewByFragmentsArray.get(2),
                ViewByFragment.values()[2].toString());
        ft.commit();
    }

    /**
     * Numeric codes are passed as the filter argument with a null sort, and the three sort names
     * are passed as the sort with a null filter. Every fragment gets this activity as its count
     * listener. Only the eight listed values are handled.
     */
    private TagViewTabFragment getTagViewTabFragment(String filter) {
        TagViewTabFragment fragment = null;
        switch (filter) {
            case "2":
                fragment = TagViewTabFragment.newInstance(mTagsList, "2", null);
                break;
            case "1":
                fragment = TagViewTabFragment.newInstance(mTagsList, "1", null);
                break;
            case "32":
                fragment = TagViewTabFragment.newInstance(mTagsList, "32", null);
                break;
            case "4":
                fragment = TagViewTabFragment.newInstance(mTagsList, "4", null);
                break;
            case "524288":
                fragment = TagViewTabFragment.newInstance(mTagsList, "524288", null);
                break;
            case "highestrated":
                fragment = TagViewTabFragment.newInstance(mTagsList, null, "highestrated");
                break;
            case "popular":
                fragment = TagViewTabFragment.newInstance(mTagsList, null, "popular");
                break;
            case "updated":
                fragment = TagViewTabFragment.newInstance(mTagsList, null, "updated");
                break;
        }
        fragment.setTotalAvailableItemsCountListener(this);
        return fragment;
    }

    /**
     * Removes the three view-by fragments by their enum tags in one transaction, and only when the
     * list shows they are present.
     */
    private void removeAllViewByFragments() {
        if (mTagViewViewByFragmentsArray != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (ViewByFragment viewBy : ViewByFragment.values()) {
                ft.remove(fm.findFragmentByTag(viewBy.toString()));
            }
            ft.commit();
            // As with the filter fragments, the next initViewByFragments builds fresh ones.
            mTagViewViewByFragmentsArray = null;
        }
    }

    /**
     * Built once and cached: "-1" first, then the same five codes used by initFilterFragments, in
     * the same order.
     */
    private ArrayList<String> getAvailableFilterOptions() {
        if (mFilterOptions == null) {
            mFilterOptions = new ArrayList<String>();
            mFilterOptions.add("-1");
            mFilterOptions.add("2");
            mFilterOptions.add("1");
            mFilterOptions.add("32");
            mFilterOptions.add("4");
            mFilterOptions.add("524288");
        }
        return mFilterOptions;
    }

    private ArrayList<String> getAvailableViewByOptions() {
        if (mViewByOptions == null) {
            mViewByOptions = new ArrayList<String>();
            mViewByOptions.add("-1");
            mViewByOptions.add("2");
            mViewByOptions.add("1");
            mViewByOptions.add("32");
            mViewByOptions.add("4");
            mViewByOptions.add("524288");
        }
        return mFilterOptions;
    }

    /**
     * Each ordinal is used as a ViewFlipper child index, both in setDisplayedChild and in
     * onPrepareOptionsMenu, so the order must match the order of the flipper's children in the
     * layout.
     */
    private enum TagViewFlipper {
        LOADING_VIEW, SAVO_MESSAGE_VIEW, TAG_VIEW_BODY;
    }

    /**
     * Gives the API call manager the request for one tag id, TagResults as the response type, and
     * a new TagViewNameTask as the handler.
     */
    private class TagApiDataSource implements ISavoAPIDataSource {

        String tagId = null;

        public TagApiDataSource(String id) {
            tagId = id;
        }

        @Override
        public RestClient getRestClient() {
            return getRestClientToFetchTagName(tagId);
        }

        @Override
        public Class getResponseClassType() {
            return TagResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new TagViewNameTask();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    /**
     * Completes the deep-link flow. A non-empty result is appended to the tag list and written
     * back to the intent before initialize runs, because initialize reads the list from the intent
     * extra.
     */
    private class TagViewNameTask implements IProcessResponse<TagResults> {

        @Override
        public void processResponse(TagResults response) {
            if (response != null && response.Items.size() > 0) {
                if (mTagsList == null) {
                    mTagsList = new ArrayList<Tags>();
                }
                mTagsList.addAll(response.Items);
                getIntent().putExtra(TAGS_LIST, mTagsList);
                initialize();
            } else {
                // A null or empty result shows the no-such-tag message. invalidateOptionsMenu
                // makes onPrepareOptionsMenu run again, and it hides the menu while the message
                // view is shown.
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
                viewFlipper.setDisplayedChild(TagViewFlipper.SAVO_MESSAGE_VIEW.ordinal());
                SavoMessageView messageView = (SavoMessageView) findViewById(R.id.savo_message_view);
                messageView.showMessage(
                        getResources().getString(R.string.tag_view_no_such_tag_title),
                        getResources().getString(R.string.tag_view_no_such_tag_description),
                        R.drawable.tags_blank);
                invalidateOptionsMenu();
            }
        }

        @Override
        public void processException(Exception e) {
            // The shared handler gets the first chance. Only when it does not handle the exception
            // does this screen show the offline message for socket or unknown-host errors, or the
            // no-such-tag message for any other error.
            if (!SavoExceptionHandler.handleException(e)) {
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
                viewFlipper.setDisplayedChild(TagViewFlipper.SAVO_MESSAGE_VIEW.ordinal());
                SavoMessageView messageView = (SavoMessageView) findViewById(R.id.savo_message_view);
                if (e instanceof SocketException || e instanceof UnknownHostException) {
                    messageView.showMessage(SavoMessageView.MessageType.OFFLINE);
                }else{
                    messageView.showMessage(
                            getResources().getString(R.string.tag_view_no_such_tag_title),
                            getResources().getString(R.string.tag_view_no_such_tag_description),
                            R.drawable.tags_blank);   
                }
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onPreExecute() {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false while the message view is displayed, so no options menu appears over an error
     * or empty result.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tagview_flipper);
        TagViewFlipper currentView = TagViewFlipper.values()[viewFlipper.getDisplayedChild()];
        return TagViewFlipper.SAVO_MESSAGE_VIEW != currentView;
    }

    /**
     * Home finishes the activity and app info opens an overlay; both return true. Help starts its
     * screen but returns false, as do unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_tag_app_info:
                launchAppInfo();
                break;
            case R.id.menu_tag_help:
                showHelpScreen();
                result = false;
                break;
            default:
                result = false;
        }
        return result;
    }
    
    /**
     * Opens SlidingOverlayActivity with AppInfoFragment as the fragment class in its bundle;
     * passing 0, 0 turns off the transition animation.
     */
    private void launchAppInfo() {
        Intent intent = new Intent(this, SlidingOverlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentClassName", AppInfoFragment.class);
        intent.putExtra("slidingOverlayActivityBundle", bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
    private void showHelpScreen() {
        Intent intent = new Intent(this, HelpScreenActivity.class);
        intent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE,
                HelpScreenType.HELP_SCREEN_TYPE_TAG_VIEW);
        startActivity(intent);
    }

    /**
     * Resets the total and the shown count before swapping fragments, so the new fragments report
     * their counts from zero. Going from filters to position 2 removes no view-by fragments (the
     * list is null), removes the five filters and adds three view-by fragments. Going from 1 to 2
     * replaces the view-by set with a fresh one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && view.getTag().toString().equals(TAG_ITEM_VIEW_TAG)) {
            totalAvailableItems = 0;
            ((ViewByAdapter) (mViewBySpinner.getAdapter())).setCount(totalAvailableItems);

            if (position == 0) {
                if (mSkip) {
                    mSkip = false;
                } else {
                    removeAllViewByFragments();
                    initFilterFragments();
                }
            } else {
                removeAllViewByFragments();
                removeAllFilterFragments();
                initViewByFragments();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Each fragment reports its own total, and the totals are added up. For example, filter
     * fragments reporting 3, 0, 5, 1 and 0 make the label show " (9) ".
     */
    @Override
    public void totalItemsAvailable(int totalCount) {
        totalAvailableItems = totalAvailableItems + totalCount;
        ((ViewByAdapter) (mViewBySpinner.getAdapter())).setCount(totalAvailableItems);
    }
}
