/*
 * Supplies the login screen for the shared PIN fragment base class. The common PIN layout is given
 * the login texts, and each entered PIN goes to mProcessPin as a login attempt.
 */
package com.galladex.android.apps.mobile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public class LoginFragment extends AbstractBasePinFragment {

	public LoginFragment() {

	}

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	protected void processPin(String pin) {		
		// Without a callback the PIN is dropped silently.
		if (mProcessPin != null) {			
			mProcessPin.processLogin(pin);
		}		
	}

	@Override
	protected View getPinFragmentView(LayoutInflater inflater) {

		View rootView = inflater.inflate(R.layout.fragment_base_pin, null);

		TextView title = (TextView) rootView
				.findViewById(R.id.pin_screen_title);
		title.setText(R.string.login_to_savo);

		TextView subtitle = (TextView) rootView
				.findViewById(R.id.pin_screen_subtitle);
		subtitle.setText(R.string.enter_your_passcode);

		// Hide unused views

		View backButtonImage = rootView.findViewById(R.id.back_button_image);
		// The back controls are hidden with INVISIBLE, so they keep their space in the layout.
		backButtonImage.setVisibility(View.INVISIBLE);

		View backButtonText = rootView.findViewById(R.id.back_button_text);
		backButtonText.setVisibility(View.INVISIBLE);

		// Hide Activation guideline views		
		View activationGuideLineContainer=rootView.findViewById(R.id.activation_guidelines_container);
		activationGuideLineContainer.setVisibility(View.INVISIBLE);
			
		// Hide Passcode guideline views
		View passcodeGuideLinesContainer=rootView.findViewById(R.id.passcode_guidelines_container);
		// Both guideline panels are hidden, unlike passcode creation, which shows one. The
		// strength message is left as the layout defines it.
		passcodeGuideLinesContainer.setVisibility(View.INVISIBLE);

		return rootView;
	}

}
