/*
 * Base activity that routes each incoming intent either to deep-link setup or to normal setup, and
 * skips repeating deep-link setup for a URL it has already handled. onCreate is final. Subclasses
 * build their UI in onActivityCreate, which runs after the last handled URL is restored from saved
 * state and before the intent is examined. onNewIntent sends later intents through the same
 * routing.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Intent;
import android.os.Bundle;

import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

public abstract class DeepLinkActivity extends SavoBaseActivity{

    public static final String DEEP_LINK_URL = "deepLinkUrl";
    public static final String DEEP_LINK_BUNDLE = "deepLinkBundle";
    public static final String DEEP_LINK_URL_PATTERN = "deepLinkUrlPattern";

    protected abstract void onActivityCreate(Bundle savedInstanceState);
    protected abstract void initializeActivityForDeeplink(Bundle deepLinkTokenBundle);
    protected abstract void initializeActivityForStandardFlow(Intent dataBundle);

    protected Boolean isInvokedFromDeeplink = false;
    /**
     * The deep-link URL last committed to, carried across recreation by onSaveInstanceState.
     */
    private String deepLinkUrl = null;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            deepLinkUrl = savedInstanceState.getString(DEEP_LINK_URL);
        }

        onActivityCreate(savedInstanceState);

        initializeActivity(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        initializeActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(deepLinkUrl != null){
            outState.putString(DEEP_LINK_URL, deepLinkUrl);
        }
    }

    /**
     * After this, the next deep-link intent is handled even if it carries the same URL.
     */
    protected void resetDeepLinkValues(){
        isInvokedFromDeeplink = false;
        deepLinkUrl = null;
    }

    private void initializeActivity(Intent intent){
        Bundle dataBundle = intent.getBundleExtra(DEEP_LINK_BUNDLE);
        isInvokedFromDeeplink = (dataBundle != null);

        // When the bundle's URL matches the last handled one, neither setup method runs, so the
        // intent is ignored.
        if(isInvokedFromDeeplink){
            String deepLinkUrl = dataBundle.getString(DEEP_LINK_URL);
            if(shouldReInitializeDeepLinkActivityForUrl(deepLinkUrl)){
                //we are committing to perform operations for this deeplink URL
                this.deepLinkUrl = deepLinkUrl;
                initializeActivityForDeeplink(dataBundle);
            }
        }else{
            initializeActivityForStandardFlow(intent);
        }
    }

    protected boolean shouldReInitializeDeepLinkActivityForUrl(String deepLinkUrl){
        // The check ignores case, so a URL that differs only in letter case counts as the same
        // link. With nothing stored yet, every URL is accepted, null included.
        return (this.deepLinkUrl == null || !this.deepLinkUrl.equalsIgnoreCase(deepLinkUrl));
    }
}
