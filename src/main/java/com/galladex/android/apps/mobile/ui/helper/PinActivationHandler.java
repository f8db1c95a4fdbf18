/*
 * Activates the app with a user PIN. activate checks the PIN's length and then hands a data source
 * to SavoAPICallManager, which runs a POST authentication request and reports back through
 * ActivatePinTasks. The listener list lives on the process-wide singleton, and the static
 * ActivatePinTasks reaches it through getInstance to announce initiation, success or a failure
 * status. On success the token, renewal token and expiry from the JSON reply are saved through the
 * application's DAO provider before listeners are told. Only listeners registered before the
 * callbacks fire are notified.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;
import android.os.Build;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.Savo;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.model.UserSecurity;
import com.galladex.android.apps.mobile.util.DeviceUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PinActivationHandler {
    
    /**
     * activate sends EMPTY_PIN_ERROR and ACTIVATION_ERROR; ActivatePinTasks sends NETWORK_ERROR
     * for UnknownHostException and ACTIVATION_ERROR for any other failure.
     */
    public static enum ActivationStatus{
        ACTIVATION_SUCCESS, EMPTY_PIN_ERROR, CIPHER_ERROR, NETWORK_ERROR, ACTIVATION_ERROR
    }
    
    /**
     * Sent as the profile_key field of the Authorization header.
     */
    private static final String API_PROFILE_KEY = "Android_1.0_11012010";
    
    /**
     * Every callback is delivered to each registered listener in the order they were added.
     */
    public interface ActivationStatusListener{
        
        void activationSuccessful();
        
        void activationFailed(ActivationStatus status);
        
        void activationInitiated();
        
    }

    /**
     * Created on the first call to getInstance, after which all callers share it and its listener
     * list.
     */
    private static PinActivationHandler _mInstance;

    /**
     * Stays null until the first add, which is why every notify loop checks for null before
     * iterating.
     */
    private ArrayList<ActivationStatusListener> activationStatusListeners;
    
    private PinActivationHandler() {

    }

    public static PinActivationHandler getInstance() {

        if (_mInstance == null) {
            _mInstance = new PinActivationHandler();
        }

        return _mInstance;
    }

    public void addActivationStatusListener(ActivationStatusListener listener) {
        
        // Null is ignored, so the notify loops never call a method on a null listener.
        if(listener==null)
            return;
        
        if(activationStatusListeners==null){
            activationStatusListeners = new ArrayList<ActivationStatusListener>();
        }
            
        // Duplicates are not filtered, so a listener added twice is notified twice per event.
        activationStatusListeners.add(listener);
    }
    
    public void removeActivationStatusListener(ActivationStatusListener listener){
        
        if(listener==null)
            return;
        
        if(activationStatusListeners==null||activationStatusListeners.size()<=0)
            return;
        
        // ArrayList.remove drops only the first matching occurrence, so a listener added twice
        // needs two removals.
        activationStatusListeners.remove(listener);
        
    }

    public void activate(final Context context,final String pin){

        try {
            
            // A PIN under four characters, such as "123", reports EMPTY_PIN_ERROR and sends no
            // request. A null pin throws NullPointerException here, which the catch below turns
            // into ACTIVATION_ERROR.
            if (pin.length() < 4) {

                if (activationStatusListeners != null) {
                    for (int i = 0; i < activationStatusListeners.size(); i++) {
                        activationStatusListeners.get(i).activationFailed(ActivationStatus.EMPTY_PIN_ERROR);
                    }

                }

                return;

            }
            
            ActivatePinTasks activatePinTasks = new ActivatePinTasks();
            
            // The data source gives the call manager four things: the response handler, a String
            // response type, the rest client, and a request for the raw body instead of converted
            // data.
            ISavoAPIDataSource source = new ISavoAPIDataSource() {
                
                @Override
                public IProcessResponse getResponseHandler() {
                    return activatePinTasks;
                }
                
                @Override
                public Class getResponseClassType() {
                    return String.class;
                }
                
                @Override
                public RestClient getRestClient() {
                    // The client is built only when the manager asks for it, using the pin and
                    // context captured from activate.
                    return getApiRestClientForAuthentication(pin, API_PROFILE_KEY, context);
                }
                
                @Override
                public boolean returnRawData() {
                    return true;
                }
            };

            // From here on, results arrive only through the ActivatePinTasks callbacks, not
            // through activate.
            SavoAPICallManager.getInstance().startAPI(source);
            
        } catch (Exception e) {
            
            // Any exception while setting up or starting the call reports ACTIVATION_ERROR.
            if(activationStatusListeners!=null){
                for(int i=0;i<activationStatusListeners.size();i++){
                    activationStatusListeners.get(i).activationFailed(ActivationStatus.ACTIVATION_ERROR);
                }
            }
            
        }
    }
    
    private RestClient getApiRestClientForAuthentication(String pin,String profileKey,Context context) {
        
        String url = "https://api.mobile-docs.example/2.0/Authentication/Mobile";

        // Puts all credentials into one Authorization header as comma-separated key=value pairs
        // after the scheme name. For example, pin 1234 gives "Savo.Mobile
        // mobile_pin=1234,mobile_info=<device
        // id>,profile_key=...,device_model=Android,firmware_version=<release>,locale=<locale>".
        String authToken = "Savo.Mobile mobile_pin=" + pin
                + ",mobile_info=" + DeviceUtil.getDeviceIdentifier(context)                
                + ",profile_key=" + profileKey
                + ",device_model=Android,firmware_version=" + Build.VERSION.RELEASE
                + ",locale=" + Locale.getDefault();

        HttpClient client = Savo.getHttpClient();
        RestClient request = new RestClient(client, url, RestClient.RequestMethod.POST);
        request.addHeader("Authorization", authToken);
        // Asks for a JSON reply, which parseResponse depends on.
        request.addParam("format", "json");

        return request;
    }
    
    /**
     * Being static, it holds no reference to the handler and reaches the listeners through the
     * singleton.
     */
    public static class ActivatePinTasks implements IProcessResponse<String>{
       
        @Override
        public void processResponse(String reponseData) {

            UserSecurity security= parseResponse(reponseData);
            
            // A reply that cannot be parsed goes to processException as a JSONException; since it
            // is not an UnknownHostException, listeners get ACTIVATION_ERROR.
            if(security==null){
                processException(new JSONException("Invalid activation response"));
                return;
            }
            
            // Runs before success is announced. A failed save is only printed, so listeners are
            // still told the activation succeeded.
            saveSecurityDetails(security);
            
            if(PinActivationHandler.getInstance().activationStatusListeners!=null){
                for(int i=0;i<PinActivationHandler.getInstance().activationStatusListeners.size();i++){
                    PinActivationHandler.getInstance().activationStatusListeners.get(i).activationSuccessful();      
                }                             
            }            
        }

        @Override
        public void processException(Exception e) {
            
            // An unresolved host is reported as NETWORK_ERROR; every other exception becomes
            // ACTIVATION_ERROR.
            if(e instanceof UnknownHostException){
                if(PinActivationHandler.getInstance().activationStatusListeners!=null){
                    for(int i=0;i<PinActivationHandler.getInstance().activationStatusListeners.size();i++){
                        PinActivationHandler.getInstance().activationStatusListeners
                        .get(i).activationFailed(ActivationStatus.NETWORK_ERROR);      
                    }                             
                }
            }else{
                
                if(PinActivationHandler.getInstance().activationStatusListeners!=null){
                    for(int i=0;i<PinActivationHandler.getInstance().activationStatusListeners.size();i++){
                        PinActivationHandler.getInstance().activationStatusListeners
                        .get(i).activationFailed(ActivationStatus.ACTIVATION_ERROR);      
                    }                             
                }                
            }
        }

        @Override
        public void onPreExecute() {
            // When this fires is up to SavoAPICallManager; it tells every listener that activation
            // has started.
            if(PinActivationHandler.getInstance().activationStatusListeners!=null){
                for(int i=0;i<PinActivationHandler.getInstance().activationStatusListeners.size();i++){
                    PinActivationHandler.getInstance().activationStatusListeners.get(i).activationInitiated();      
                }                             
            }
        }
        
        private void saveSecurityDetails(UserSecurity security){
            
            try {
                SavoApplication.getInstance().getDaoDataProvider().SaveUserSecurityDetails(security);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        /**
         * Returns null if the body is not JSON or a key is missing.
         */
        private UserSecurity parseResponse(String responseData) {

            String token = null;
            String renewalToken = null;
            String tokenExpiry = null;
            
            UserSecurity security = new UserSecurity();
            
            try {

                // getString throws JSONException when a key is missing, so all three keys are
                // required for a non-null result.
                JSONObject tokenJSON = new JSONObject(responseData);
                
                token = tokenJSON.getString("wrap_access_token");
                renewalToken = tokenJSON.getString("wrap_access_renewaltoken");
                tokenExpiry = tokenJSON.getString("wrap_access_token_expires_in");
                
                security.setToken(token);
                security.setRenewalToken(renewalToken);
                security.setTokenExpiry(tokenExpiry);
                
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return security;
        }
    }
    
}
