package com.galladex.android.apps.mobile.ui.assetsinkit;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.assetsinkit.presentationkit.PresentationKitMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

/**
 * Activity to show assets inside the kit. It handle both in case of presentation and recommended kit by checking
 * "presentationKit" key inside bundle. If "presentationKit" kit key exists inside bundle then that will be loaded
 * assets inside presentation kit and in case of recommended kit this key will not be inside bundle.
 */
public class AssetsInKitActivity extends SavoBaseActivity {

    public static final String KEY_ASSET_IN_KIT_ACTIVITY_BUNDLE = "assetInKitActivityBundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assets_in_kit);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);

        // Common work to load the contents of this activity
        initialize();

    }

    private void initialize() {

        // The launching intent must carry this bundle. Without it the activity fails fast instead
        // of showing an empty screen.
        Bundle bundle = getIntent().getBundleExtra(KEY_ASSET_IN_KIT_ACTIVITY_BUNDLE);
        if (bundle == null)
            throw new IllegalArgumentException("Intent does not contain any bundle data with key " + KEY_ASSET_IN_KIT_ACTIVITY_BUNDLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment that was there before, so a
        // new one is created only on first launch. This prevents stacking duplicates.
        fragment = fragmentManager.findFragmentById(R.id.layout_container);

        if (fragment == null) {
            // The presence of the key alone decides the kit type, whatever value it holds. The
            // full bundle is passed on as the fragment's arguments in both branches.
            if (bundle.containsKey("presentationKit")) {
                fragment = new PresentationKitMasterDetailFragment();
                fragment.setArguments(bundle);
            } else {
                fragment = new AssetsInKitMasterDetailFragment();
                fragment.setArguments(bundle);
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = super.onOptionsItemSelected(item);

        // The home (up) button behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            retVal = true;
        }

        return retVal;
    }

}
