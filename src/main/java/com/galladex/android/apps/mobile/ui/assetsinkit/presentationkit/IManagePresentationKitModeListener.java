package com.galladex.android.apps.mobile.ui.assetsinkit.presentationkit;

/**
 * Interface for listening Manage My Presentation Kit Mode activation/ de-activation.
 * 
 */
public interface IManagePresentationKitModeListener {

	/**
	 * Method to be called when entering Manage My Presentation Kit Mode.
	 */
	public void onManagePresentationKitModeActivated();

	/**
	 * Method to be called when exiting Manage My Presentation Kit Mode.
	 */
	public void onManagePresentationKitModeDeactivated();
}
