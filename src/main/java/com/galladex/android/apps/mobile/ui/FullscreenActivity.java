/*
 * Hosts a single fragment, filling the activity, whose class arrives in the launching intent.
 * initialize reads the bundle and creates the fragment by reflection only when the container is
 * empty. It gives that fragment the same bundle as its arguments. The fragment is kept in a field
 * so that onBackPressed can offer the back key to it first, if it implements
 * IFullScreenActivityCallback.
 */
package com.galladex.android.apps.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

import java.io.Serializable;

public class FullscreenActivity extends SavoBaseActivity {
	/*
	 * Full screen container that hosts any fragment class.
	 * 
	 * The intent has to carry a Bundle under KEY_FULLSCREEN_ACTIVITY_BUNDLE,
	 * which holds the fragment class under the same key.
	 */

	public interface IFullScreenActivityCallback {

		/**
		 * Return true when the fragment has consumed the back press; false lets the activity run
		 * its default back handling.
		 */
		boolean onActivityBackPressed();
	}

	// extra keys
	public static final String KEY_FRAGMENT_CLASS_NAME = "fullscreenActivityBundle";
	/**
	 * Both keys hold the same string, so the bundle and the fragment class are read under one key
	 * at two levels: the intent extra and the bundle entry.
	 */
	public static final String KEY_FULLSCREEN_ACTIVITY_BUNDLE = "fullscreenActivityBundle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		initialize();
	}

	private void initialize() {

		// extract information from intent and bundle
		Bundle bundle = getIntent().getBundleExtra(
				KEY_FULLSCREEN_ACTIVITY_BUNDLE);
		// Missing data is reported as IllegalArgumentException, which ends onCreate with an
		// exception.
		if (bundle == null) {
			throw new IllegalArgumentException(
					"Intent does not contain any bundle data with key " + KEY_FULLSCREEN_ACTIVITY_BUNDLE);
		}

		Serializable fragmentClass = bundle.getSerializable(KEY_FULLSCREEN_ACTIVITY_BUNDLE);
		if (fragmentClass == null) {
			throw new IllegalArgumentException(
					"Bundle does not contains any fragment class name.");
		}

		try {
			// get view container to host new fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
			// After the activity is recreated, the fragment manager may already hold a fragment in
			// the container. Reusing it avoids adding a second instance and keeps the field
			// pointing at the shown fragment.
			fragment = fragmentManager
					.findFragmentById(R.id.layout_fullscreen_container);

			if (fragment == null) {

				// newInstance needs a public no-argument constructor. A value that is not a Class
				// ends up in the catch as a ClassCastException.
				fragment = ((Class<Fragment>) fragmentClass).newInstance();
				// pass same bundle
				fragment.setArguments(bundle);
				// now replace fragment programmatically
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(
						R.id.layout_fullscreen_container, fragment);
				fragmentTransaction.commit();
			}
		} catch (Exception e) {

			e.printStackTrace();
			// Every failure, including reflection errors, is rethrown as IllegalArgumentException
			// carrying only the original message.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private Fragment fragment;

	@Override
	public void onBackPressed() {
		if ((fragment != null)
				&& (fragment instanceof IFullScreenActivityCallback)) {
			boolean backPressHandled = ((IFullScreenActivityCallback) fragment)
					.onActivityBackPressed();
			if (backPressHandled == false) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean restrictOrientation() {
		return false;
	}
}
