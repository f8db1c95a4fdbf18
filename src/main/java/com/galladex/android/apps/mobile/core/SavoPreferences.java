/*
 * Keeps the app's persisted settings in one private SharedPreferences file. These are update flags
 * and publish dates for asset kits, quick start items and the branding logo, a stored key string,
 * connection strength and type, version code, upgrade flags, demo status, session timeout option
 * and locale. Each setter writes through one editor held by the instance and commits at once, so
 * the value is stored when the setter returns. Getters read straight from the preferences, with a
 * fixed default when the key is absent. Dates are kept as epoch milliseconds.
 */
package com.galladex.android.apps.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galladex.android.apps.mobile.util.ConnectionSignalStrength;

import java.util.Date;

/**
 * This class wraps all the application specific shared preferences
 */
public class SavoPreferences {
    private SharedPreferences appSharedPrefs;
    /**
     * Created once in the constructor and reused by every setter; each setter commits its own
     * change, so no edit stays pending between calls.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file; every instance built with it reads and writes the same stored
     * values.
     */
    private static final String APP_SHARED_PREFS = "com.galladex.android.apps.mobile";
    private static final String ASSET_KIT_UPDATE = "AssetKitPublishedFlag";
    private static final String ASSET_KIT_UPDATE_DATE = "AssetKitPublishedDate";
    private static final String QUICK_START_UPDATE = "MenuItemPublishedFlag";
    private static final String QUICK_START_UPDATE_DATE = "MenuItemPublishedDate";
    private static final String LOGO_UPDATE = "BrandingLogoPublishedFlag";
    private static final String LOGO_UPDATE_DATE = "BrandingLogoPublishedDate";
    private static final String APPLICATION_ID = "ApplicationId";
    private static final String CURRENT_VERSION_CODE = "VersionCode";
    private static final String APPLICATION_UPGRADING = "ApplicationUpgradingFlag";
    private static final String DB_UPGRADING= "DbUpgradingFlag";
    private static final String PRESENTATION_KITS_REFRESH = "PresentationKitsRefreshFlag";
    private static final String SESSION_TIMEOUT_OPTION = "SessionTimeoutOption";
    private static final String APP_LOCALE = "AppLocale";
    
    public SavoPreferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();

    }

    public void setQuickStartUpdateDate(Date quickStartUpdateDate) {
        // A null date is stored as 0, so it reads back as the epoch, the same as a date that was
        // never set.
        long time = quickStartUpdateDate == null ? 0 : quickStartUpdateDate.getTime();
        prefsEditor.putLong(QUICK_START_UPDATE_DATE, time);
        prefsEditor.commit();
    }

    public void setQuickStartUpdateFlag(boolean menuItemUpdate) {
        prefsEditor.putBoolean(QUICK_START_UPDATE, menuItemUpdate);
        prefsEditor.commit();
    }

    public boolean getQuickStartUpdateFlag() {
        return appSharedPrefs.getBoolean(QUICK_START_UPDATE, false);
    }

    public Date getQuickStartUpdateDate() {
        // An absent key also yields 0, giving new Date(0), so an unset date and one set with null
        // look the same.
        long unixDate = appSharedPrefs.getLong(QUICK_START_UPDATE_DATE, 0);
        return new Date(unixDate);
    }

    public void setAssetKitUpdateFlag(boolean assekKitUpdate) {
        prefsEditor.putBoolean(ASSET_KIT_UPDATE, assekKitUpdate);
        prefsEditor.commit();
    }

    public boolean getAssetKitUpdateFlag() {
        return appSharedPrefs.getBoolean(ASSET_KIT_UPDATE, false);
    }
    
    public void setPresentationKitsRefreshFlag(boolean refreshPresentation) {
        prefsEditor.putBoolean(PRESENTATION_KITS_REFRESH, refreshPresentation);
        prefsEditor.commit();
    }

    public boolean getPresentationKitsRefreshFlag() {
        return appSharedPrefs.getBoolean(PRESENTATION_KITS_REFRESH, false);
    }

    public void setCipherKey(String appKey) {
        prefsEditor.putString(APPLICATION_ID, appKey);
        prefsEditor.commit();
    }

    public String getCipherKey() {
        // Returns null until setCipherKey has stored a value, and again after
        // clearSavoPreferences.
        return appSharedPrefs.getString(APPLICATION_ID, null);
    }

    public void setAssetKitUpdateDate(Date assetKitUpdateDate) {
        long time = assetKitUpdateDate == null ? 0 : assetKitUpdateDate.getTime();
        prefsEditor.putLong(ASSET_KIT_UPDATE_DATE, time);
        prefsEditor.commit();
    }

    public Date getAssetKitUpdateDate() {
        long unixDate = appSharedPrefs.getLong(ASSET_KIT_UPDATE_DATE, 0);
        return new Date(unixDate);
    }
    
    public void setBrandingLogoUpdateFlag(boolean logoUpdateFlag) {
        prefsEditor.putBoolean(LOGO_UPDATE, logoUpdateFlag);
        prefsEditor.commit();
    }

    public boolean getBrandingLogoUpdateFlag() {
        return appSharedPrefs.getBoolean(LOGO_UPDATE, false);
    }
    
    public void setBrandingLogoUpdateDate(Date logoDate) {
        long time = logoDate == null ? 0 : logoDate.getTime();
        prefsEditor.putLong(LOGO_UPDATE_DATE, time);
        prefsEditor.commit();
    }

    /**
     * Unlike the other date getters, this returns the raw milliseconds rather than a Date: 0 when
     * unset or set with null.
     */
    public Long getBrandingLogoUpdateDate() {
        return appSharedPrefs.getLong(LOGO_UPDATE_DATE, 0);
    }
    
    public ConnectionSignalStrength getConnectionStrength(){
    	// The literal key must match setConnectionStrength; the raw int is stored there and is
    	// only bucketed here, on read.
    	int strength = appSharedPrefs.getInt("cStrength", 0);
    	// Buckets the stored number by the enum's thresholds: at or below LOW's strength gives
    	// LOW, otherwise at or below WEAK's gives WEAK, otherwise STRONG. An unset value is read
    	// as 0 and goes through the same tests. valueOf(X.name()) yields X itself.
    	if (strength <= ConnectionSignalStrength.valueOf(ConnectionSignalStrength.LOW.name()).getStrength()) 
    		return ConnectionSignalStrength.LOW;
    	else if(strength <= ConnectionSignalStrength.valueOf(ConnectionSignalStrength.WEAK.name()).getStrength())
    		return ConnectionSignalStrength.WEAK;
    	else
    		return ConnectionSignalStrength.STRONG;
    }
    
    public void setConnectionStrength(int strength){
    	prefsEditor.putInt("cStrength",strength);
    	prefsEditor.commit();
    }
    
    public int getConnectionType(){
    	return appSharedPrefs.getInt("cType",0);
    }
    
    public void setConnectionType(int type){
    	prefsEditor.putInt("cType",type);
    	prefsEditor.commit();
    }
    
    public void clearSavoPreferences() {
        // Removes every key in the file, including the literal ones such as DEMOUSER, cStrength
        // and cType, so each getter falls back to its default afterwards.
        prefsEditor.clear();
        prefsEditor.commit();
    }
    
    public void setVersionCode(int versionCode) {
	    prefsEditor.putInt(CURRENT_VERSION_CODE, versionCode);
	    prefsEditor.commit();
    }
    
    public int getVersionCode() {
	    // -1 is returned while no version code has been stored.
	    return appSharedPrefs.getInt(CURRENT_VERSION_CODE, -1);
    }
    
    public boolean getDemoStatus(){
    	return appSharedPrefs.getBoolean("DEMOUSER", false);
    }
    
    public void setDemoStatus(boolean value){
    	prefsEditor.putBoolean("DEMOUSER", value);
    	prefsEditor.commit();
    }

    public void setLocalPresentationKitUpdatedDate(Date logoDate) {
        long time = logoDate == null ? 0 : logoDate.getTime();
        // The key is a literal rather than a constant, so the getter below must spell it exactly
        // the same way.
        prefsEditor.putLong("localpresentationkitupdatedate", time);
        prefsEditor.commit();
    }

    public Date getLocalPresentationKitUpdatedDate() {
        long unixDate = appSharedPrefs.getLong("localpresentationkitupdatedate", 0);
        return new Date(unixDate);
    }

    public void setApplicationUpgradingFlag(boolean assekKitUpdate) {
        prefsEditor.putBoolean(APPLICATION_UPGRADING, assekKitUpdate);
        prefsEditor.commit();
    }

    public boolean getApplicationUpgradingFlag() {
        return appSharedPrefs.getBoolean(APPLICATION_UPGRADING, false);
    }

	public void setDBUpgradingFlag(boolean dbUpdate) {
		prefsEditor.putBoolean(DB_UPGRADING, dbUpdate);
        prefsEditor.commit();
	}
	
	public boolean getDBUpgradingFlag() {
        return appSharedPrefs.getBoolean(DB_UPGRADING, false);
    }
	public void setSessionTimeoutOption(int selectedOption){
	    // Values of 0 or below are ignored and leave the old option in place; for example, passing
	    // 0 keeps a stored 3. Only clearSavoPreferences brings the getter back to its default of
	    // 0.
	    if (selectedOption > 0){
	        prefsEditor.putInt(SESSION_TIMEOUT_OPTION, selectedOption);
	        prefsEditor.commit();
	    }
	}
	public int getSessionTimeoutOption(){
	    return appSharedPrefs.getInt(SESSION_TIMEOUT_OPTION, 0);
	}
	
	public void setLocale(String locale) {
		// A null locale is dropped rather than stored, so once a locale is set it goes away only
		// when the whole file is cleared.
		if(locale != null) {
			prefsEditor.putString(APP_LOCALE, locale);
        	prefsEditor.commit();
		}
	}
	
	public String getLocale() {
		return appSharedPrefs.getString(APP_LOCALE, null);
	}
	public void removeUnusedSharedPrefsInV301() {
	    // Removing a key that is absent has no effect, so repeating the call changes nothing; both
	    // removals go out in one commit.
	    prefsEditor.remove("localquickstartupdatedate");
	    prefsEditor.remove("localreckitupdatedate");
	    prefsEditor.commit();
	}
}
