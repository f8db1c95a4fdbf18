/*
 * Shows one user's profile in a detail screen: name, title and email, an avatar, and a two-tab
 * pager for that user's info and assets. onCreate resolves the user from saved state or arguments
 * and, unless the arguments set "updateSavoItem" to false, starts a "users/<id>" request through
 * SavoAPICallManager. The UserProfileTask handler stores the reply in the shared user field and
 * fills the views. initialize binds views from the layout made in getContentView, so that must run
 * first; it then shows a loading view while the request runs, or fills in a user already held.
 * Email and add-to-contacts actions are reachable from both the options menu and tapped views.
 */
package com.galladex.android.apps.mobile.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SavoEmailHandler;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabView;
import com.galladex.android.apps.mobile.ui.landing.phone.SectionsPagerAdapter;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user and userId fields are shared by onCreate, initialize, the API handler and the tab
 * builders; userId drives both the REST path and the avatar URL.
 */
public class UserProfileFragment extends DetailFragment<User>
        implements SavoTabView.TabSelectListener {

    /**
     * KEY_USER is used in both the arguments bundle and the saved-state bundle; KEY_USER_ID only
     * in arguments.
     */
    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "userId";

    private User user = null;
    private String userId = null;

    private TextView displayNameTextView = null;
    private TextView designationTextView = null;
    private TextView emailTextView = null;
    private UserImageView userIconImageView = null;
    private ImageView addToContactsView = null;

    private View contentView = null;
    private SavoTabView tabView = null;
    private ViewPager viewPager = null;
    private ArrayList<SavoTabItem> tabItemArray = null;
    private SectionsPagerAdapter sectionsPagerAdapter = null;

    private ISavoAPIDataSource userApiDataSource = null;

    /**
     * Stores only the id as a string, for example 42 becomes "42", so onCreate has no User and
     * must fetch one from the API.
     */
    public static UserProfileFragment newInstance(int id) {

        final UserProfileFragment userProfileFragment = new UserProfileFragment();
        String userId = String.valueOf(id);
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        userProfileFragment.setArguments(args);

        return userProfileFragment;
    }

    /**
     * Only the User is stored here; onCreate derives userId from user.getId().
     */
    public static UserProfileFragment newInstance(User user) {

        final UserProfileFragment userProfileFragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER, user);
        userProfileFragment.setArguments(args);

        return userProfileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Read before any restore. When only a User was passed, the id is taken from that user.
        // Without the id, initialize cannot build the avatar URL.
        userId = bundle.getString(KEY_USER_ID);

        // A user restored from saved state wins over the one in the arguments and skips the API
        // reload below.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState
                    .getSerializable(KEY_USER);
            if (user != null && userId == null) {
                userId = user.getId();
            }
        }

        if (user == null) {
            if (bundle.containsKey(KEY_USER)) {
                user = (User) bundle
                        .getSerializable(KEY_USER);
                userId = user.getId();
            }

            // A missing "updateSavoItem" key counts as true, so fragments built by either factory
            // method fetch fresh data even when a User was passed in.
            boolean updateUser = bundle.containsKey("updateSavoItem") ? bundle
                    .getBoolean("updateSavoItem") : true;
            if (updateUser == true) {
                loadUserDetailsFromAPI();
            }
        }
        // Sent on every onCreate, including recreation after a configuration change.
        sendNewRelicEvent();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saving the user lets a recreated fragment skip the API call; userId needs no saving
        // because it stays in the arguments.
        savedInstanceState.putSerializable(KEY_USER, user);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void initialize() {

        displayNameTextView = (TextView) contentView
                .findViewById(R.id.user_display_name);

        designationTextView = (TextView) contentView
                .findViewById(R.id.user_designation);

        emailTextView = (TextView) contentView.findViewById(R.id.user_email);
        emailTextView.setOnClickListener(userInfoClickListener);

        userIconImageView = (UserImageView) contentView
                .findViewById(R.id.user_icon);

        addToContactsView = (ImageView) contentView
                .findViewById(R.id.add_to_contacts);
        addToContactsView.setOnClickListener(userInfoClickListener);

        // A request started in onCreate that is still running means the data is not here yet, so
        // the loading view is shown and the handler switches to content later. If there is no user
        // and no running request, no view is chosen here.
        if (userApiDataSource != null
                && SavoAPICallManager.getInstance().getTaskStatus(
                userApiDataSource) == AsyncTask.Status.RUNNING) {
            showView(DetailViewType.DETAIL_LOADING_VIEW);
        } else {
            if (user != null) {
                showView(DetailViewType.DETAIL_CONTENT_VIEW);
                populateUsersBasicDetails();
                populateUserProfileAndAssets();
            }
        }

        // The avatar loads in every branch, because it needs only the token and the id; userId is
        // parsed as an int.
        String userIconUrl = User.getFullAvatarUrl(
                SavoApplication.getInstance().getToken(), Integer
                        .valueOf(userId).intValue());

        userIconImageView.loadImageForUrl(userIconUrl);
    }

    @Override
    protected View getContentView(LayoutInflater inflater,
                                  ViewGroup container) {

        contentView = inflater.inflate(R.layout.fragment_user_profile,
                container, false);

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // While MainActivity's drawer is open the menu is left as is; otherwise the generic help
        // item is swapped for this screen's menu, which carries menu_user_help.
        if (getActivity().getClass() == MainActivity.class
                && SavoConf.IS_DRAWER_OPEN == true) {
            // Do nothing
        } else {
            if (menu.findItem(R.id.menu_help) != null) {
                menu.removeItem(R.id.menu_help);
            }
            inflater.inflate(R.menu.menu_user_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base result is kept for items not handled here; each of the three ids below is
        // always consumed.
        boolean consume = super.onOptionsItemSelected(item);

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_email:
                consume = true;
                launchEmailClient();
                break;
            case R.id.menu_add_to_contacts:
                consume = true;
                launchAddToContactsView();
                break;
            case R.id.menu_user_help:
                consume = true;
                showHelpScreen();
                break;
        }
        return consume;
    }

    @Override
    public void onTabSelected(int pos, SavoTabItem tab) {

        // Tab taps move the pager, and the page listener set in populateUserProfileAndAssets moves
        // the tab, keeping both in step.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onDestroy() {

        // Asks the call manager to stop the request started in onCreate, if one was made, before
        // the fragment is torn down.
        if (userApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(userApiDataSource);
        }
        super.onDestroy();
    }

    /**
     * One listener serves both the email text and the contacts icon, dispatched by view id.
     */
    private View.OnClickListener userInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.user_email:
                    launchEmailClient();
                    break;
                case R.id.add_to_contacts:
                    launchAddToContactsView();
                    break;
            }
        }
    };

    /**
     * The field keeps the data source so initialize can poll its status and onDestroy can stop it.
     * The path is built from userId when getRestClient is called, the reply is parsed into a User
     * because returnRawData is false, and each call gets a new UserProfileTask.
     */
    private void loadUserDetailsFromAPI() {

        userApiDataSource = new ISavoAPIDataSource() {

            @Override
            public RestClient getRestClient() {

                RestClient restClient = RestClientFactory
                        .getApiRestClient("users/" + userId);

                return restClient;
            }

            @Override
            public Class getResponseClassType() {

                return User.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {

                return new UserProfileTask();
            }

            @Override
            public boolean returnRawData() {

                return false;
            }
        };

        SavoAPICallManager.getInstance().startAPI(userApiDataSource);
    }

    private void populateUsersBasicDetails() {

        // With no user the text views keep whatever they already show.
        if (user != null) {
            displayNameTextView.setText(user.DisplayName);
            designationTextView.setText(user.Title);
            emailTextView.setText(user.Email);
        }
    }

    /**
     * Rebuilds the tab list from scratch on each call; it runs from initialize when a user is
     * already held and again from processResponse. The info tab receives the whole User under
     * "User", the assets tab only the id under "User_Id".
     */
    private void populateUserProfileAndAssets() {

        tabItemArray = new ArrayList<SavoTabItem>();
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);

        SavoTabItem infoTab = new SavoTabItem(getString(R.string.user_info),
                0, UserInfoFragment.class, getActivity());
        Bundle infoTabArgs = new Bundle();
        infoTabArgs.putSerializable("User", user);
        infoTab.setBundle(infoTabArgs);
        tabItemArray.add(infoTab);

        SavoTabItem assetsTab = new SavoTabItem(getString(R.string.user_assets),
                0, UserAssetsFragment.class, getActivity());
        Bundle assetsTabArgs = new Bundle();
        assetsTabArgs.putString("User_Id", userId);
        assetsTab.setBundle(assetsTabArgs);
        tabItemArray.add(assetsTab);

        tabView = (SavoTabView) contentView.findViewById(R.id.tabView);
        if (tabView != null) {
            tabView.setTabSelectListener(this);
            tabView.addTabItems(tabItemArray);
        }

        // A fragment nested in another uses its child manager, a top-level one its own fragment
        // manager. The adapter and page listener are set only when the layout has a pager.
        if (viewPager != null) {
            FragmentManager parentFragmentManager = null;
            if (getParentFragment() == null) {
                parentFragmentManager = getFragmentManager();
            } else {
                parentFragmentManager = getChildFragmentManager();
            }

            sectionsPagerAdapter = new SectionsPagerAdapter(
                    parentFragmentManager, tabItemArray);

            viewPager.setAdapter(sectionsPagerAdapter);

            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    tabView.setSelected(position);
                }
            });
        }
    }

    private void launchEmailClient() {

        // Without a user or an address nothing happens; the tap is silently ignored.
        if (user != null && user.Email != null) {
            SavoEmailHandler savoEmailHandler = new SavoEmailHandler(
                    getActivity());
            savoEmailHandler.sendEmptyEmail(user.Email);
        }
    }

    private void showHelpScreen() {

        Intent helpScreenIntent = new Intent(getActivity(),
                HelpScreenActivity.class);
        helpScreenIntent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE,
                HelpScreenType.HELP_SCREEN_TYPE_USER_PROFILE);
        startActivity(helpScreenIntent);
    }

    private void launchAddToContactsView() {
        // Requires UserProfile because all three phone numbers come from it. ACTION_INSERT_OR_EDIT
        // lets the contacts app add the data to a new or existing contact.
        if (user != null && user.UserProfile != null) {
            // Creates a new intent for adding a contact
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

            // Sets the MIME type of the contact
            intent.setType("vnd.android.cursor.item/contact");

            // Inserts the name of your contact into the intent
            intent.putExtra(Insert.NAME, user.DisplayName);

            // Inserts the phone numbers into the intent
            intent.putExtra(Insert.PHONE, user.UserProfile.MobilePhone);
            // Mobile, home and work numbers fill the primary, secondary and tertiary phone slots
            // in that order, each tagged with its matching type.
            intent.putExtra(Insert.PHONE_TYPE, Phone.TYPE_MOBILE);

            intent.putExtra(Insert.SECONDARY_PHONE, user.UserProfile.HomePhone);
            intent.putExtra(Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_HOME);

            intent.putExtra(Insert.TERTIARY_PHONE, user.UserProfile.WorkPhone);
            intent.putExtra(Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_WORK);

            // Inserts an email into the contact
            intent.putExtra(Insert.EMAIL, user.Email);

            // The address goes in as one postal string built by getAddressString.
            intent.putExtra(Insert.POSTAL, user.getAddressString());

            // Send the intent to Android to create the contact
            startActivity(intent);
        }
    }

    /**
     * Handles the outcome of the users/<id> request started in loadUserDetailsFromAPI.
     */
    private class UserProfileTask implements IProcessResponse<User> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void processResponse(User response) {

            User userObj = response;
            // Replacing the field means onSaveInstanceState will now save the fetched user.
            user = userObj;
            // Shows the content view before filling it, mirroring the order used in initialize.
            showView(DetailViewType.DETAIL_CONTENT_VIEW);
            populateUsersBasicDetails();
            populateUserProfileAndAssets();
        }

        @Override
        public void processException(Exception e) {

            // Exceptions the global handler takes care of show nothing here. For the rest, a
            // SocketException or UnknownHostException, such as having no network, shows the
            // OFFLINE message, and any other, such as a parse failure, shows ERROR.
            if (!SavoExceptionHandler.handleException(e)) {
                showView(DetailViewType.DETAIL_MESSAGE_VIEW);

                SavoMessageView.MessageType messType = SavoMessageView.MessageType.ERROR;
                if (e instanceof SocketException
                        || e instanceof UnknownHostException) {
                    messType = SavoMessageView.MessageType.OFFLINE;
                }
                savoMessageView.showMessage(messType);
            }
        }

    }

    @Override
    public String getTitle() {
        // Title text comes from the user_view string resource.
        return getResources().getString(R.string.user_view);
    }

    private void sendNewRelicEvent() {
        // The default attributes are built from the host activity, so this needs the fragment to
        // be attached when onCreate calls it.
        HashMap<String, Object> attributes = NewRelicManager
                .getDefaultAttributes(getActivity());
        NewRelicManager.trackEvent(NewRelicEvent.USER_PROFILE_VIEWED, attributes);
    }
}
