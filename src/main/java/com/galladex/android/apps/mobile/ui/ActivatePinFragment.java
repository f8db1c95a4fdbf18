/*
 * Concrete PIN screen for activation: it inflates the shared base PIN layout and forwards the
 * completed PIN to the host activity's processPinActivation, doing nothing if the host does not
 * implement IProcessPin.
 */
package com.galladex.android.apps.mobile.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.galladex.android.apps.mobile.R;

public class ActivatePinFragment extends AbstractBasePinFragment {

	public static ActivatePinFragment newInstance() {
		return new ActivatePinFragment();
	}

	@Override
	protected View getPinFragmentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_base_pin, null);
	}

	@Override
	protected void processPin(String pinString) {
		if (mProcessPin != null) {
			mProcessPin.processPinActivation(pinString);
		}
	}

}
