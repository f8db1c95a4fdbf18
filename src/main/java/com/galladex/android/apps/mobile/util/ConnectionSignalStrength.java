package com.galladex.android.apps.mobile.util;

/**
 * Bands of the mobile signal strength on the GSM scale 0..31 (Savo.SignalLevels). Each band's
 * strength is its inclusive upper bound: SavoPreferences.getConnectionStrength puts a stored level
 * in the first band whose strength is not below it.
 */
public enum ConnectionSignalStrength {

	/**
	 * The strengths match the SIG_STRENGTH values of the MMHELPER_TABLE rows seeded by
	 * SavoDAODatabaseHelper (7, 15 and 31), since getBitRate looks a row up by an exact match.
	 */
	LOW(7), WEAK(15), STRONG(31);

	private final int strength;


	ConnectionSignalStrength(int strength) {
		this.strength = strength;
	}


	public int getStrength() {
		return strength;
	}
}
