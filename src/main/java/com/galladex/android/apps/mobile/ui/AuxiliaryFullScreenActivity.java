/*
 * Shows one ISavoItem full screen in a single pane, reached either through a normal intent
 * carrying a bundle or through a deep link URL. While no item is held yet, both entry paths end in
 * updateSavoItem. It switches the view flipper to the loading child and starts an
 * AssetApiDataSource through SavoAPICallManager. The SavoItemUpdateResponse handler then either
 * stores the fetched item and calls loadFragmentForSavoItem, or shows an error in the message
 * view. savoItem is the shared state: it is written in onSaveInstanceState and read back in
 * onActivityCreate, and when it is set the init methods skip the fetch and only load the fragment.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SavoAlertDialogFragment;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragmentFactory;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.SavoViewFlipper;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This Activity will be used in single pane mode for auxiliary detail views of ISavoItems.<br/>
 * Activity also handles the deeplink scenarios for the basic supported types like Document, User.
 */
public class AuxiliaryFullScreenActivity extends DeepLinkActivity {

    /**
     * Intent extra holding the bundle that carries the item; initializeActivityForStandardFlow
     * throws when it or the item inside it is absent.
     */
    public static final String KEY_FULL_SCREEN_ACTIVITY_BUNDLE = "fullScreenActivityBundle";
    /**
     * Used both inside the launch bundle and as the saved instance state key for the displayed
     * item.
     */
    public static final String KEY_SAVO_ITEM = "savoItem";
    /**
     * Always put as false into the arguments of each detail fragment this activity adds.
     */
    public static final String KEY_UPDATE_SAVO_ITEM = "updateSavoItem";

    /**
     * Null until restored from saved state or set by a successful fetch; while null, the init
     * methods fetch again and shouldReInitializeDeepLinkActivityForUrl returns true.
     */
    private ISavoItem savoItem = null;
    /**
     * Holds only the most recently started data source, which is the one onDestroy stops.
     */
    private ISavoAPIDataSource assetApiDataSource = null;
    /**
     * Records the kind of the last failure: API, offline or no-permission, as set by
     * SavoItemUpdateResponse.
     */
    private SavoError savoError = null;
    private SavoMessageView savoMessageView = null;
    private SavoViewFlipper viewFlipper = null;

    /**
     * Child indexes in the view flipper, so the layout's children must be in the order loading,
     * content, message.
     */
    private int VIEW_LOADING = 0;
    private int VIEW_CONTENT = 1;
    private int VIEW_MESSAGE = 2;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auxiliary_full_screen);

        // Initialize different views
        viewFlipper = (SavoViewFlipper)findViewById(R.id.activityViewFlipper);
        savoMessageView = (SavoMessageView)findViewById(R.id.activityMessageView);

        // Only show the up button in the action bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);

        // A restored item goes straight to the content child with its title, so the loading view
        // is not shown again after recreation.
        if (savedInstanceState != null) {
            savoItem = (ISavoItem)savedInstanceState.getSerializable(KEY_SAVO_ITEM);

            if (savoItem != null)
            {
                viewFlipper.setDisplayedChild(VIEW_CONTENT);
                setupActionBar(savoItem);
            }
        }
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent launchedIntent) {
        // Fetch only when nothing was restored; a held item is shown again without a new network
        // call.
        if (savoItem == null) {
            Bundle fullScreenBundle = launchedIntent.getBundleExtra(KEY_FULL_SCREEN_ACTIVITY_BUNDLE);

            if (fullScreenBundle != null) {
                // Only this item's type and id are used by updateSavoItem to fetch the full item.
                ISavoItem tempSavoItem = (ISavoItem)fullScreenBundle.getSerializable(KEY_SAVO_ITEM);

                if (tempSavoItem != null) {
                    updateSavoItem(tempSavoItem);
                }
                else {
                    throw new IllegalArgumentException("Bundle does not contain required ISavoItem to display in full Screen");
                }
            }
            else {
                throw new IllegalArgumentException("Intent does not contain any bundle data with key " + KEY_FULL_SCREEN_ACTIVITY_BUNDLE);
            }
        }
        else {
            loadFragmentForSavoItem(savoItem);
        }
    }

    @Override
    protected void initializeActivityForDeeplink(Bundle deepLinkBundle) {
        ISavoItem tempSavoItem = null;
        String deepLinkUrl = null;
        String deepLinkUrlPattern = null;

        // Same skip rule as the standard flow: an item that is already held is reused instead of
        // parsing the URL again.
        if (savoItem == null) {
            deepLinkUrl = deepLinkBundle.getString("deepLinkUrl");

            if (deepLinkUrl != null) {
                deepLinkUrlPattern = deepLinkBundle.getString("deepLinkUrlPattern");

                if (deepLinkUrlPattern != null) {
                    // getSavoItemForURL returns null for an id of -1 or an unknown pattern, and
                    // then the error message is shown instead.
                    tempSavoItem = getSavoItemForURL(deepLinkUrlPattern, deepLinkUrl);

                    if (tempSavoItem != null) {
                        updateSavoItem(tempSavoItem);
                    }
                    else {
                        savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
                        viewFlipper.setDisplayedChild(VIEW_MESSAGE);
                    }
                }
                else {
                    throw new IllegalArgumentException("Deep Link Bundle does not contain url Pattern for deep link url");
                }
            }
            else {
                throw new IllegalArgumentException("Deep Link Bundle does not contain url from deep link");
            }
        }
        else {
            loadFragmentForSavoItem(savoItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the item is saved; the flipper child and the action bar are rebuilt from it in
        // onActivityCreate.
        outState.putSerializable(KEY_SAVO_ITEM, savoItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up button acts like Back, and the event is still passed on to super.
        switch (menuItem.getItemId()) {
            // If home button is selected
            case android.R.id.home:
                // Go back
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (assetApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(assetApiDataSource);
        }
    }

    @Override
    protected boolean shouldReInitializeDeepLinkActivityForUrl(String newDeepLinkUrl) {
        // Also reinitializes when nothing has loaded yet, for example after an error message, so a
        // new deep link tries the fetch again.
        return super.shouldReInitializeDeepLinkActivityForUrl(newDeepLinkUrl) || savoItem == null;
    }

    /**
     * Shows the content child, sets the title, and asks DetailFragmentFactory for the matching
     * fragment. It adds that fragment only when the container is empty or holds a fragment of
     * another class. If a fragment of the same class is already there, for example one the
     * FragmentManager restored, it stays and the new instance is dropped.
     */
    private void loadFragmentForSavoItem(ISavoItem tempSavoItem) {
        viewFlipper.setDisplayedChild(VIEW_CONTENT);
        setupActionBar(tempSavoItem);

        FragmentManager fragmentManager = getSupportFragmentManager();
        DetailFragment newFragment = DetailFragmentFactory.getInstance(this).getDetailFragment(tempSavoItem);
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.fragment_container);


        if (oldFragment == null || (oldFragment != null && oldFragment.getClass() != newFragment.getClass()))
        {
            // New fragment to be created
            Fragment newFragmentToAdd = newFragment;
            // Keeps any arguments the factory already set and only adds the update flag.
            Bundle fragmentBundleProperties = newFragmentToAdd.getArguments();
            if (fragmentBundleProperties != null) {
                fragmentBundleProperties.putBoolean(KEY_UPDATE_SAVO_ITEM, false);
            }
            else {
                fragmentBundleProperties = new Bundle();
                fragmentBundleProperties.putBoolean(KEY_UPDATE_SAVO_ITEM, false);
            }

            newFragmentToAdd.setArguments(fragmentBundleProperties);

            // Load the DetailFragment in the container
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container,newFragmentToAdd);

            // commitAllowingStateLoss lets this run from a network callback after
            // onSaveInstanceState without an IllegalStateException, at the cost that the
            // transaction may be lost.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * On tablets, the item's own title is shown aligned left. On phones, a per-type string
     * resource is shown centred. A resource id of 0 or less leaves titleText null, so the title
     * shows no text.
     */
    private void setupActionBar(ISavoItem tempSavoItem) {

        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflate the custom view
        View titleActionBar = layoutInflater.inflate(R.layout.view_full_screen_title, null);
        TextView titleTextView = (TextView)titleActionBar.findViewById(R.id.title_text_view);


        String titleText = null;
        int gravity = 0;
        int resId = 0;

        if (SavoConf.isDeviceTablet) {
            titleText = tempSavoItem.getSavoItemTitle();
            gravity = Gravity.LEFT | Gravity.START;
        }
        else {
            resId = DetailFragmentFactory.getInstance(this).getDetailFragmentPhoneTitleId(tempSavoItem);

            if (resId > 0) {
                titleText = getResources().getString(resId);
            }

            gravity = Gravity.CENTER;
        }

        // Set the title
        titleTextView.setText(titleText);

        // The gravity inside ActionBar.LayoutParams positions the custom title view within the
        // action bar.
        titleActionBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, gravity));

        getActionBar().setCustomView(titleActionBar);

        // Show up button and the custom title in the ActionBar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * The pattern is compared as a literal string, ignoring case, against known regex texts; the
     * URL itself is never matched against them. The chosen pattern picks the type, and the id
     * comes from the URL. Example: the Post pattern text with an id of 42 read from the URL gives
     * a Post whose Id is 42.
     */
    private ISavoItem getSavoItemForURL(String urlPattern, String urlString) {
        ISavoItem urlSavoItem = null;
        int savoItemId = SavoURLUtil.getIdFromURL(urlString);

        if (savoItemId != -1) {

            if (urlPattern.equalsIgnoreCase(".*/Document/(Index/|Document.aspx[?]).*")
                    || urlPattern.equalsIgnoreCase(".*/Document/Customize/.*.aspx.*")
                    || urlPattern.equalsIgnoreCase(".*/Document/Customize.aspx.*&view.*")){
                urlSavoItem = new Document();
                ((Document)urlSavoItem).Id = savoItemId;
            }
            else if (urlPattern.equalsIgnoreCase(".*/Post/(Index/|Post.aspx)?[0-9]*.*")) {
                urlSavoItem = new Post();
                ((Post)urlSavoItem).Id = savoItemId;
            }
            else if (urlPattern.equalsIgnoreCase(".*/CustomPage/.*.aspx.*")) {
                urlSavoItem = new CustomPage();
                ((CustomPage)urlSavoItem).Id = savoItemId;
            }
            else if (urlPattern.equalsIgnoreCase(".*/Question/Index/[0-9]*.*")) {
                urlSavoItem = new Question();
                ((Question)urlSavoItem).Id = savoItemId;
            }
            else if (urlPattern.equalsIgnoreCase(".*/User/User.aspx.*id=[0-9]*.*view.*")) {
                urlSavoItem = new User();
                ((User)urlSavoItem).Id = savoItemId;
            }
        }

        return urlSavoItem;
    }

    /**
     * Maps the item's type to a relative REST path and a response class. For example, a DOCUMENT
     * with id 42 gives "documents/42" and Document.class. Any other type leaves both null, and
     * they are passed on as they are.
     */
    private void updateSavoItem(ISavoItem urlSavoItem) {
        // The loading child stays visible until the response handler switches to the content or
        // message child.
        viewFlipper.setDisplayedChild(VIEW_LOADING);

        // Make call to retrieve the full Savo Item
        String urlPattern = null;
        Class responseClass = null;

        switch (urlSavoItem.getThingType()) {
            case DOCUMENT:
            {
                urlPattern = "documents/" + urlSavoItem.getId();
                responseClass = Document.class;
            }
                break;
            case CUSTOM_PAGE:
            {
                urlPattern = "custompages/" + urlSavoItem.getId();
                responseClass = CustomPage.class;
            }
                break;
            case USER:
            {
                urlPattern = "users/" + urlSavoItem.getId();
                responseClass = User.class;
            }
                break;
            case QUESTION:
            {
                urlPattern = "questions/" + urlSavoItem.getId();
                responseClass = Question.class;
            }
                break;
            case POST: {
                urlPattern = "posts/" + urlSavoItem.getId();
                responseClass = Post.class;
            }
            break;
            default:
                break;
        }

        // Overwrites any earlier data source, so only this latest call can be stopped in
        // onDestroy.
        assetApiDataSource = new AssetApiDataSource(urlPattern, responseClass);
        SavoAPICallManager.getInstance().startAPI(assetApiDataSource);
    }

    /**
     * NO_PERMISSION gets the access denied text, and every other type gets the general error text.
     * The dialog's OK button both dismisses it and finishes this activity.
     */
    private void showAlert(SavoMessageView.MessageType messageType) {
        String title = null;
        String message = null;

        switch (messageType) {
            case NO_PERMISSION:
            {
                // Show access denied message
                title = getResources().getString(R.string.access_denied_title);
                message = getResources().getString(R.string.no_view_perm_msg);
            }
            break;

            case ERROR:
            case OFFLINE:
            default:
            {
                // Show general error message
                title = getResources().getString(R.string.default_error_title);
                message = getResources().getString(R.string.default_error_description);
            }
            break;
        }

        SavoAlertDialogFragment.SavoDialogFragmentBuilder dialogFragmentBuilder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(this);
        dialogFragmentBuilder.setTitle(title);
        dialogFragmentBuilder.setMessage(message);
        dialogFragmentBuilder.setNeutralButton(getResources().getString(R.string.dialog_botton_text_ok),
                new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Finish the activity
                        AuxiliaryFullScreenActivity.this.finish();
                    }
                });

        SavoAlertDialogFragment dialogFragment = dialogFragmentBuilder.create();
        // Added with no container or tag; commitAllowingStateLoss because this can run from a
        // network callback after state has been saved.
        getSupportFragmentManager().beginTransaction().add(dialogFragment, null).commitAllowingStateLoss();
    }

    /**
     * Describes one API call for SavoAPICallManager: a REST client for the relative URL, the class
     * the response is read into, and a new SavoItemUpdateResponse as its handler.
     */
    private class AssetApiDataSource implements ISavoAPIDataSource {

        private String url = null;
        private Class responseType = null;

        public AssetApiDataSource(String documentURL, Class responseType) {
            this.url = documentURL;
            this.responseType = responseType;
        }

        @Override
        public RestClient getRestClient() {
            return RestClientFactory.getApiRestClient(url);
        }

        @Override
        public Class getResponseClassType() {
            return responseType;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            return new SavoItemUpdateResponse();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }


    /**
     * Receives the outcome of the call started by updateSavoItem and moves the flipper away from
     * the loading child in each case except an exception that SavoExceptionHandler handles.
     */
    private class SavoItemUpdateResponse implements IProcessResponse<Object> {

        @Override
        public void onPreExecute() {

        }

        public void processResponse(Object result) {

            if (result != null) {

                // Stored before loading so that saving state keeps the item and a later init skips
                // the fetch.
                savoItem = (ISavoItem)result;
                // Make call to load the fragment
                loadFragmentForSavoItem(savoItem);

            }
            else {

                // A null result is treated as a general API error.
                savoError = savoError.API_ERROR;
                savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
                viewFlipper.setDisplayedChild(VIEW_MESSAGE);
            }
        }

        /**
         * SavoExceptionHandler gets the first chance; when it returns true, nothing more happens
         * here. Otherwise the error starts as a general API error. Socket and unknown host
         * failures turn it into offline, and ForbiddenException turns it into no permission and
         * also opens the alert that finishes the activity.
         */
        public void processException(Exception ex) {

            if (!SavoExceptionHandler.handleException(ex)) {
                // Update the error and show the error message
                savoError = savoError.API_ERROR;
                SavoMessageView.MessageType messageToDisplay = SavoMessageView.MessageType.ERROR;

                if (ex instanceof SocketException || ex instanceof UnknownHostException) {
                    savoError = savoError.OFFLINE_ERROR;
                    messageToDisplay = SavoMessageView.MessageType.OFFLINE;
                }
                else if (ex instanceof ForbiddenException) {
                    savoError = savoError.NO_PERMISSION_ERROR;
                    messageToDisplay = SavoMessageView.MessageType.NO_PERMISSION;

                    // Show a different message for forbidden exception
                    showAlert(messageToDisplay);
                }

                savoMessageView.showMessage(messageToDisplay);
                viewFlipper.setDisplayedChild(VIEW_MESSAGE);
            }
        }
    }
}
