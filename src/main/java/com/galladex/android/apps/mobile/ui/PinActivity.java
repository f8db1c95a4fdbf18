/*
 * Drives the PIN and passcode screens. It puts one fragment into the container, chosen by whether
 * the application has a token and a stored passcode, and then receives that fragment's callbacks
 * through IProcessPin. Activation goes to activatePin in the base class. Creating or changing a
 * passcode takes two entries: the first is kept in mPasscodeToVerify and a confirm fragment is
 * pushed on the back stack, and the second must equal it before savePasscode stores it. Login
 * compares a hash of the entry with the stored passcode, counts failures up to MAX_ATTEMPT_LIMIT,
 * and sends a success to a deep link, to finish or to the main activity.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessPin;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.passcodesecurity.PasscodeSecurityHandler;
import com.galladex.android.apps.mobile.passcodesecurity.PasscodeStrength;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler;
import com.galladex.android.apps.mobile.ui.helper.SavoAlertDialogFragment;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.helper.UrlTypes;

public class PinActivity extends AbstractActivationActivity implements
		IProcessPin, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/**
	 * Key of a Bundle extra. Its presence on an intent marks a deep-link launch, and that bundle
	 * carries the URL under DEEP_LINK_URL.
	 */
	public static final String IS_INVOKED_VIA_DEEP_LINK = "IS_INVOKED_VIA_DEEP_LINK";
	public static final String DEEP_LINK_URL = "DEEP_LINK_URL";
	/**
	 * Boolean intent extra. When it is true and a passcode exists, the login fragment is shown
	 * instead of the change fragment.
	 */
	public static final String SHOW_LOGIN_SCREEN = "SHOW_LOGIN_SCREEN";
	/**
	 * Number of failed logins in a row that resets the application.
	 */
	private static final int MAX_ATTEMPT_LIMIT = 5;
	/**
	 * URL from a deep-link intent that arrived through onNewIntent. processDeepLink prefers it to
	 * the URL on the launching intent.
	 */
	private String mInvokingUrl = null;
	/**
	 * The fragment currently in the container. resetAllPins and activationFailed call into it, so
	 * showReqFragment must have set it, as onCreate does, before those callbacks can run.
	 */
	private AbstractBasePinFragment mFragment = null;
	/**
	 * First entry of a create or change flow, which the confirm step compares against.
	 */
	private String mPasscodeToVerify = null;
	/**
	 * Failed logins in a row, stored under ATTEMPT_COUNTER so that recreating the activity does
	 * not reset it.
	 */
	private int mAttemptCounter = 0;
	private static final String ATTEMPT_COUNTER = "ATTEMPT_COUNTER";
	/**
	 * Set by savePasscode. Both confirm methods read it right after the call to decide whether to
	 * move on.
	 */
	private boolean mPasscodeSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mAttemptCounter = savedInstanceState.getInt(ATTEMPT_COUNTER, 0);
		}
		setContentView(R.layout.activity_pin);
        // Runs after setContentView, because the transactions target R.id.pin_fragment_container
        // in that layout.
        showReqFragment();
        Tenant t = SiteSettingsHandler.getInstance(this).getTenant();
        // The timeout is paused during PIN entry only for tenants with MobileSessionPin. onDestroy
        // re-enables it under the same check.
        if (t != null && t.MobileSessionPin) {
        	SessionTimeoutHandler.getHandler().disableSessionTimeout();
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ATTEMPT_COUNTER, mAttemptCounter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tenant t = SiteSettingsHandler.getInstance(this).getTenant();
        if (t != null && t.MobileSessionPin) {
        	SessionTimeoutHandler.getHandler().enableSessionTimeout();
        }
	}
	
	@Override
	protected void proceedWithPasscode() {
		// Re-runs the same fragment choice as onCreate, against the current token and passcode.
		showReqFragment();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A deep link to a running instance only stores its URL here. getIntent still returns the
		// launching intent, so processLogin also checks mInvokingUrl.
		if (newIntent != null && newIntent.getBundleExtra(IS_INVOKED_VIA_DEEP_LINK) != null) {
			mInvokingUrl = newIntent.getBundleExtra(IS_INVOKED_VIA_DEEP_LINK).getString(DEEP_LINK_URL);
		}
	}

	/**
	 * This method will be called back if the PIN activation fails.
	 */
	@Override
	protected void handleActivationFailure() {
		super.handleActivationFailure();
		// Clears the entry after the base class has handled the failure, so the user can type the
		// PIN again.
		resetAllPins();
	}

	/**
	 * Clears the digits and reopens the keyboard. It runs after a failed activation, after a
	 * confirm mismatch and when the retry dialog is dismissed.
	 */
	private void resetAllPins() {
		mFragment.clearAllPins();
		mFragment.showKeyboard();
	}
	
	@Override
	public void processPinActivation(String pin) {	
		activatePin(pin);
	}
	
	@Override
	public void processPasscodeCreation(String passcode) {
		// The strength result is only handed to the confirm fragment. The passcode is kept
		// whatever the result is.
		PasscodeStrength result = PasscodeSecurityHandler.getHandler().validatePasscodeStrength(passcode);
		mPasscodeToVerify = passcode;
		mFragment = ConfirmPasscodeAfterCreationFragment.newInstance(result);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The back stack entry lets Back return from the confirm screen to the entry screen.
		transaction.addToBackStack(null);
		transaction.replace(R.id.pin_fragment_container, mFragment).commit();
	}
	
	@Override
	public void confirmPasscodeCreation(String passcode) {
		// Only an exact match is saved. On a mismatch the confirm screen stays up, and
		// mPasscodeToVerify keeps the first entry.
		if ( mPasscodeToVerify.equals(passcode) ) {
			savePasscode(passcode);
			// If the save threw, savePasscode has already shown an error toast and the user stays
			// on this screen.
			if (mPasscodeSaved) {
    			SessionTimeoutHandler.getHandler().resetSessionTimeout();
    			// A new passcode leads on to the main activity, while a changed one finishes back
    			// to the caller.
    			goToMainActivity();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.passcode_mismatch_errMsg), Toast.LENGTH_LONG).show();
			resetAllPins();
		}
	}
	
	@Override
	public void processPasscodeChange(String passcode) {
		PasscodeStrength result = PasscodeSecurityHandler.getHandler().validatePasscodeStrength(passcode);
		mPasscodeToVerify = passcode;
		mFragment = ConfirmPasscodeAfterChangeFragment.newInstance(result);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.pin_fragment_container, mFragment).commit();
	}
	
	@Override
	public void confirmPasscodeChange(String passcode) {
		if ( mPasscodeToVerify.equals(passcode) ) {
			savePasscode(passcode);
			if (mPasscodeSaved) {
				SessionTimeoutHandler.getHandler().resetSessionTimeout();
				finish();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.passcode_mismatch_errMsg), Toast.LENGTH_LONG).show();
			resetAllPins();
		}
	}
	
	@Override
	public void processLogin(String passcode) {		
		try {
			// Any exception in this block, such as from hashing or from a null stored passcode,
			// ends up in the catch below. There a cipher error toast is shown and the attempt
			// counter is left unchanged.
			SavoApplication app = ((SavoApplication)getApplicationContext());
			// compare passcode
			if ( app.getPasscode().equals(SavoDAODatabaseHelper.getHash(passcode)) ) {
				resetAttemptCounter();
				// The deep link can come from the launching intent or from a later onNewIntent.
				if (( getIntent().getBundleExtra(IS_INVOKED_VIA_DEEP_LINK) != null ) || (null != mInvokingUrl)) {
					processDeepLink();
				} else if (SessionTimeoutHandler.getHandler().isSessionExpired()) {
					// Closes this screen instead of opening the main activity.
					finish();
				} else {
					goToMainActivity();
				}					
				// Each successful path marks the application initialised and restarts the session
				// timeout.
				SavoApplication.getInstance().setAppInitialised(true);
	    		SessionTimeoutHandler.getHandler().resetSessionTimeout();
			} else {
				mAttemptCounter++;
				// The counter starts at 0, so the fifth failure in a row reaches the limit. That
				// failure resets the application state and restarts from the splash page. The
				// counter is kept in the saved instance state, so a recreated activity keeps it.
				if ( mAttemptCounter < MAX_ATTEMPT_LIMIT ) {
					showInvalidMessageDialog();
				} else {
					// Resets the application, clears the counter, then closes this screen and
					// opens the splash page.
					app.ResetApp();
					resetAttemptCounter();
					finish();
					startActivity(new Intent(this, SplashPageActivity.class));
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cipher_errmsg), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Called by the Retry button that showInvalidMessageDialog registers with this activity as
		// its listener.
		resetAllPins();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing the dialog without pressing Retry clears the entry too.
		resetAllPins();
	}
	
	/**
	 * Without a token, the activation fragment is used. With a token and a blank passcode, the
	 * create fragment is used. With a passcode, the login fragment is used when SHOW_LOGIN_SCREEN
	 * is set or a deep link is present, and the change fragment otherwise.
	 */
	private void showReqFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		SavoApplication app = SavoApplication.getInstance();
		if ( app.getToken() == null ) {
			// After recreation the fragment manager has already restored the old fragment. Reusing
			// it keeps a second activation fragment from being stacked on top.
			Fragment restored = getSupportFragmentManager().findFragmentById(R.id.pin_fragment_container);
			if (restored instanceof ActivatePinFragment) {
				mFragment = (AbstractBasePinFragment) restored;
			} else {
				mFragment = ActivatePinFragment.newInstance();
				// The activation fragment is added unless a restored one is already there, while the
				// others replace whatever the container holds. commitAllowingStateLoss lets the
				// replace go through even after the state has been saved.
				transaction.add(R.id.pin_fragment_container, mFragment).commit();
			}
		} else { 
			// A passcode made only of whitespace counts as no passcode.
			if ( app.getPasscode() == null || app.getPasscode().trim().equals("") ) {
				mFragment = CreatePasscodeFragment.newInstance();
			} else {
				if ( getIntent().getBooleanExtra(SHOW_LOGIN_SCREEN, false) 
						|| (getIntent().getBundleExtra(IS_INVOKED_VIA_DEEP_LINK) != null) ) {
					mFragment = LoginFragment.newInstance();
				} else {
					mFragment = ChangePasscodeFragment.newInstance();
				}
			}
			transaction.replace(R.id.pin_fragment_container, mFragment).commitAllowingStateLoss();
		}
		// Also sets the fragment field inherited from the base class.
		fragment = mFragment;
	}
	
	private void processDeepLink() {
		String urlToProcess = mInvokingUrl;
		if (null == urlToProcess) {
			// Uses the launching intent's URL only when no later deep link was received.
			urlToProcess = getIntent().getBundleExtra(IS_INVOKED_VIA_DEEP_LINK).getString(DEEP_LINK_URL);
		}
		UrlTypes urlType = WebpageDisplayHelper.handleUrl(urlToProcess, this);
		// External and unsupported links go to showExternalOrUnsupportedLinks and this activity
		// stays open. Other URL types are handled by handleUrl, and this activity finishes.
		if ( urlType == UrlTypes.UrlTypeExternal || urlType == UrlTypes.UrlTypeUnSupported ) {
			showExternalOrUnsupportedLinks(urlToProcess);
		} else {
			finish();
		}
	}
	
	private void savePasscode(String passcode) {
		try {
			// Cleared first, so a save that throws leaves it false.
			mPasscodeSaved = false;
			SavoApplication sApp = ((SavoApplication)(getApplicationContext()));			
			sApp.getDaoDataProvider().SavePasscode(passcode);
			mPasscodeSaved = true;
    	}catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cipher_errmsg), Toast.LENGTH_LONG).show();
    	}
	}
	
	private void resetAttemptCounter() {
		mAttemptCounter = 0;
	}
	
	private void showInvalidMessageDialog() {
		SavoAlertDialogFragment.SavoDialogFragmentBuilder builder = new SavoAlertDialogFragment.SavoDialogFragmentBuilder(this);
		builder.setTitle(getResources().getString(R.string.signin_alert_title));
		// Replaces #n# with the attempts left. After the second failure the counter is 2, so the
		// message shows 3.
		builder.setMessage(getResources().getText(R.string.signin_attempt_alert).toString().replace("#n#", String.valueOf(MAX_ATTEMPT_LIMIT - mAttemptCounter)));
		builder.setNeutralButton(getResources().getString(R.string.btnRetry), this);
		SavoAlertDialogFragment df = builder.create();
		df.show(getSupportFragmentManager(), null);
	}
	
	@Override
	public void activationFailed(PinActivationHandler.ActivationStatus status) {
		// The fragment is told before the base class handles the failure status.
		mFragment.activationUnsuccessful();
		super.activationFailed(status);
	}
}
