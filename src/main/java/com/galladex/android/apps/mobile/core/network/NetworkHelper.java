/*
 * Reports whether the device has a usable connection and, as a side effect, stores the connection
 * type and a signal strength in app preferences. For Wi-Fi the strength is computed at once from
 * the RSSI; for other networks a telephony listener is registered and writes the strength later,
 * when its first signal update arrives.
 */
package com.galladex.android.apps.mobile.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.galladex.android.apps.mobile.core.SavoPreferences;

public class NetworkHelper {
    Context mContext;
    SavoPreferences appPrefs = null;

    private ConnectivityManager cManager;
    NetworkInfo availableNetwork;

    public NetworkHelper(Context context) {
        mContext = context;
        appPrefs = new SavoPreferences(mContext);
    }

    public boolean isOnline() {
        cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null) {
            // Wi-Fi is checked first; any other available, connected or connecting network type
            // falls into the cellular branch.
            if (info.getType() == ConnectivityManager.TYPE_WIFI &&
                    info.isAvailable()
                    && info.isConnectedOrConnecting()) {
                WifiInfo currentWifi = wifiManager.getConnectionInfo();
                // If no Wi-Fi info is returned, nothing is stored and the method returns false
                // even though the network reported itself connected.
                if (currentWifi != null) {
                    // With 31 levels the result is in 0 to 30, matching the 0 to 31 scale used for
                    // cellular readings.
                    int level = WifiManager.calculateSignalLevel(currentWifi.getRssi(), 31);
                    appPrefs.setConnectionStrength(level);
                    appPrefs.setConnectionType(info.getType());
                    return true;
                }
            } else if (info.isAvailable() && info.isConnectedOrConnecting()) {
                // A new listener per call; it unregisters itself after its first callback, so each
                // call yields one reading.
                CellularSignalStrengthListener signalListener = new CellularSignalStrengthListener();
                // Register the listener with the telephony manager
                TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                telManager.listen(signalListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                appPrefs.setConnectionType(info.getType());

                return true;
            }
        }

        return false;
    }

    class CellularSignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE removes this listener, so later signal changes are ignored until
            // isOnline runs again.
            telManager.listen(this, PhoneStateListener.LISTEN_NONE);
            if (signalStrength.isGsm()) {
                // GSM strength is stored as reported, without remapping.
                int level = signalStrength.getGsmSignalStrength();
                appPrefs.setConnectionStrength(level);
            } else {
                int evdoDbm = signalStrength.getEvdoDbm();
                int cdmaDbm = signalStrength.getCdmaDbm();
                int dbm = -1;

                // EVDO is preferred when it holds a negative dBm value, then CDMA; if neither is
                // negative dbm stays -1 and nothing is stored.
                if (evdoDbm < 0) {
                    dbm = evdoDbm;
                } else if (cdmaDbm < 0) {
                    dbm = cdmaDbm;
                }

                //Signal Strength remap from dBm to the GSM-like 0-31 scale
                if (dbm < 0) {
                    // The division is integer before rounding: -93 dBm gives 20/2 = 10, -92 gives
                    // 21/2 = 10, -113 gives 0 and -51 gives 31.
                    int level = Math.round(((dbm+113)/2));
                    appPrefs.setConnectionStrength(level);
                }
            }
        }
    }
}
