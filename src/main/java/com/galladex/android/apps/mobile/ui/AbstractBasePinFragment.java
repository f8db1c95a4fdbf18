/*
 * Base for four-digit PIN entry screens: an EditText collects the typed characters while four
 * indicator views show how many have been entered. Subclasses supply the layout through
 * getPinFragmentView and receive the finished PIN through processPin. The text watcher drives the
 * flow: every change refreshes the indicators, and the fourth character hides the keyboard, clears
 * the field and hands the PIN on. The host activity is reached through mProcessPin, which is set
 * only while the fragment is attached.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessPin;
import com.galladex.android.apps.mobile.passcodesecurity.PasscodeStrength;

public abstract class AbstractBasePinFragment extends Fragment implements
		OnTouchListener, OnClickListener {

	private View				mRootView				= null;
	private EditText			mPinEditText			= null;
	/**
	 * Kept as a field so resetPasscodeText can detach and then reattach this same watcher.
	 */
	private CustomTextWatcher	mTextWatcher			= null;
	protected static String		PASSCODE_STRENGTH		= "PasscodeStrength";
	/**
	 * Null unless the attached activity implements IProcessPin, and null again after detach, so
	 * subclasses check it before use.
	 */
	protected IProcessPin		mProcessPin;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IProcessPin) {
			mProcessPin = (IProcessPin) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mProcessPin = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subclass layout must contain the back, cancel, pins_edit_text and pins_container
		// views plus pin_1 to pin_4, or these lookups and fillPin/clearPin hit a null view.
		mRootView = getPinFragmentView(inflater);
		mRootView.findViewById(R.id.back_button_image).setOnClickListener(this);
		mRootView.findViewById(R.id.back_button_text).setOnClickListener(this);
		mRootView.findViewById(R.id.cancel_button_text)
				.setOnClickListener(this);
  
		mPinEditText = (EditText) mRootView.findViewById(R.id.pins_edit_text);
		mPinEditText.setOnTouchListener(this); // custom touch listener to show
												// the keyboard
		mTextWatcher = new CustomTextWatcher();
		mPinEditText.addTextChangedListener(mTextWatcher);
		mPinEditText.requestFocus();
		// custom touch listener to show the keyboard
		mRootView.findViewById(R.id.pins_container).setOnTouchListener(this);
		mRootView.setOnTouchListener(this);
		return mRootView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only a touch on pins_container is consumed; any other view hides the keyboard and
		// returns false, so the touched view still handles the event normally.
		boolean false_result = false;
		int i_id = view.getId();

		switch (i_id) {
		case R.id.pins_container:
			showKeyboard();
			false_result = true;
			break;

		default:
			hideKeyboard();
			break;
		}
		return false_result;

	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboard();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_button_image
				|| v.getId() == R.id.back_button_text) {
			// On the activation screen, back closes the whole activity; other PIN screens pop one
			// fragment off the back stack instead.
			if (this instanceof ActivatePinFragment) {
				hideKeyboard();
				getActivity().finish();
			} else {
				getActivity().getSupportFragmentManager()
						.popBackStackImmediate();
			}
		} else if (v.getId() == R.id.cancel_button_text) {
			hideKeyboard();
			getActivity().finish();
		}
	}

	/**
	 * Fill the specified pin.
	 * 
	 * @param pPinViewId
	 *            the android id for the pin
	 */
	private void fillPin(int pPinViewId) {
		mRootView.findViewById(pPinViewId).setBackgroundResource(
				R.drawable.pin_filled);
	}

	/**
	 * Clear the specified pin.
	 * 
	 * @param pPinViewId
	 *            the android id for the pin
	 */
	private void clearPin(int pPinViewId) {
		mRootView.findViewById(pPinViewId).setBackgroundResource(
				R.drawable.pin_empty);
	}

	/**
	 * clear passcode text
	 */
	private void resetPasscodeText() {
		// The watcher is detached while clearing; otherwise setText("") would fire
		// afterTextChanged with length 0, which calls clearAllPins and so this method again,
		// recursing without end.
		mPinEditText.removeTextChangedListener(mTextWatcher);
		mPinEditText.setText("");
		mPinEditText.addTextChangedListener(mTextWatcher);
	}

	/**
	 * get the message color for a passcode strength
	 * 
	 * @param pStrength
	 *            passcode strength
	 * @return color value
	 */
	protected int getStrengthMessageColor(PasscodeStrength pStrength) {
		// link_color is the fallback for any strength not listed below.
		int color = getResources().getColor(R.color.link_color);
		switch (pStrength) {
		case PasscodeStrengthWeak:
			color = getResources().getColor(R.color.passcode_strength_weak);
			break;
		case PasscodeStrengthFair:
			color = getResources().getColor(R.color.passcode_strength_fair);
			break;
		case PasscodeStrengthStrong:
			color = getResources().getColor(R.color.passcode_strength_strong);
			break;

		default:
			break;
		}
		return color;
	}

	protected final void clearAllPins() {
		clearPin(R.id.pin_1);
		clearPin(R.id.pin_2);
		clearPin(R.id.pin_3);
		clearPin(R.id.pin_4);
		resetPasscodeText();
	}

	protected final void showKeyboard() {
		if (getActivity() != null) {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(
					mPinEditText, 0);
		}
	}

	protected final void hideKeyboard() {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mPinEditText.getWindowToken(), 0);
	}
	
	
	public void activationUnsuccessful() {
		clearAllPins();
	}

	/**
	 * get View used as RootView in PIN process
	 * 
	 */
	protected abstract View getPinFragmentView(LayoutInflater inflater);

	/**
	 * process PIN passed through PIN process
	 */
	protected abstract void processPin(String pinString);

	/***
	 * This class is responsible for monitoring the typed characters and
	 * filling the pin indicators, handing the pin on once four are typed.
	 * 
	 */
	private class CustomTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {

		}

		@Override
		public void beforeTextChanged(CharSequence pCharSequence, int pStart,
				int pCount, int pAfter) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The indicators are recomputed from the whole text length on every change, so
			// deletions and pastes behave like keystrokes; deleting one of three typed digits
			// gives length 2, which fills pin_1 and pin_2 and clears pin_3 and pin_4.
			int count = mPinEditText.getText().length();
			switch (count) {
			case 0:
				clearAllPins();
				break;

			case 1:
				fillPin(R.id.pin_1);
				clearPin(R.id.pin_2);
				clearPin(R.id.pin_3);
				clearPin(R.id.pin_4);
				break;

			case 2:
				fillPin(R.id.pin_1);
				fillPin(R.id.pin_2);
				clearPin(R.id.pin_3);
				clearPin(R.id.pin_4);
				break;

			case 3:
				fillPin(R.id.pin_1);
				fillPin(R.id.pin_2);
				fillPin(R.id.pin_3);
				clearPin(R.id.pin_4);
				break;

			// Any length of four or more ends entry; a paste of "123456" fills all four indicators
			// and is cut to "1234" before processPin.
			default:
				fillPin(R.id.pin_1);
				fillPin(R.id.pin_2);
				fillPin(R.id.pin_3);
				fillPin(R.id.pin_4);

				// all pins entered, hide the keyboard
				hideKeyboard();

				// The text is read before resetPasscodeText empties the field, and the field is
				// emptied before processPin, so an empty entry is ready whatever the subclass does
				// with the PIN.
				String pin = mPinEditText.getText().toString();
				if (pin != null && pin.length() > 4) {
					pin = pin.substring(0, 4);
				}

				// reset the password text
				resetPasscodeText();

				// handle the pin
				processPin(pin);
			}
		}

	}
}
