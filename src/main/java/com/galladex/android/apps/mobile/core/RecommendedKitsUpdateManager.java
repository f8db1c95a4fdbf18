package com.galladex.android.apps.mobile.core;

import android.content.Context;
import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.AssetKitResults;
import com.galladex.android.apps.mobile.model.RecommendedKit;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The purpose of this class to let Recommended Kits from Assets api update to Recommended kits table.
 * Singleton class
 */
public class RecommendedKitsUpdateManager {
	private static RecommendedKitsUpdateManager sharedInstance;
	private ArrayList<RecommendedKitsUpdateListener> updateListeners = null;
	private UpdateRecKitsInDbResponseHandler updateRecKitsInDbResponseHandler;
	private Context mContext;
	private ISavoAPIDataSource kitsApiDataSource = null;
	
	/**
	 * This interface is used for 'update completion' call backs
	 */
	public interface RecommendedKitsUpdateListener{
		/**
		 * Invoke on finish success
		 */
		public void onRecommendedKitsUpdateSuccess();
		
		/**
		 * Invoke on finish with error 
		 */
		public void onRecommendedKitsUpdateFailure(SavoError error);
	}
	
	/**
	 * API response handler to handle success and error handling 
	 */
	private class RecommendedKitsAPIResponse implements IProcessResponse<AssetKitResults> {

		@Override
		public void processResponse(AssetKitResults response) {
			//save recommended kits to DB.
			ArrayList<RecommendedKit> recommendedKits = null;
			// A null response still reaches the facade, with a null kit list instead of a skipped
			// update.
			if (response!=null) {
				recommendedKits = response.Items ;
			}
			// Kept in a field so removeRecommendedKitsUpdateListener can drop it once no listeners
			// remain.
			updateRecKitsInDbResponseHandler = new UpdateRecKitsInDbResponseHandler();
			(new RecommendedKitFacade()).updateRecommendedKitsAsync(mContext, recommendedKits, updateRecKitsInDbResponseHandler);
		}

		@Override
		public void processException(Exception exception) {
			// Listeners hear of a failure only when the shared handler returns false. Socket and
			// unknown-host errors map to OFFLINE_ERROR, and everything else maps to API_ERROR.
			if(!SavoExceptionHandler.handleException(exception)){
				SavoError errorCode = SavoError.API_ERROR;
				if(exception instanceof SocketException || exception instanceof UnknownHostException){
					errorCode = SavoError.OFFLINE_ERROR;
				}
				// The list is created lazily, so null means no listener was ever added.
				if(updateListeners != null){
					for(RecommendedKitsUpdateListener updateListener:new ArrayList<RecommendedKitsUpdateListener>(updateListeners)){
						updateListener.onRecommendedKitsUpdateFailure(errorCode);
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			
		}
		
	}
	
	/**
	 * Api data source for the recommended kits request
	 */
	public class KitsApiDataSource implements ISavoAPIDataSource {

		@Override
		public RestClient getRestClient() {
			return getRecommendedKitsRestClient();
		}

		@Override
		public Class getResponseClassType() {
			return AssetKitResults.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new RecommendedKitsAPIResponse();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}

	}
	
	
	/**
	 * If required can add observers to monitor result of the requested operation.
	 * @param updateListener success and failure listener
	 */
	public void addRecommendedKitsUpdateListener(RecommendedKitsUpdateListener updateListener){
		// Null listeners are ignored. Duplicates are allowed, so a listener added twice is called
		// twice per result.
		if(updateListener != null){
			if(updateListeners == null){
				updateListeners = new ArrayList<RecommendedKitsUpdateListener>();
			}
			updateListeners.add(updateListener);
		}
	}
	
	/**
	 * Remove previously added observer
	 * @param updateListener success and failure listener
	 */
	public void removeRecommendedKitsUpdateListener(RecommendedKitsUpdateListener updateListener){
		// remove drops only the first matching entry.
		if(updateListener != null && updateListeners != null && updateListeners.contains(updateListener)){
			updateListeners.remove(updateListener);
		}
		if(updateListeners == null || updateListeners.isEmpty()){
			updateRecKitsInDbResponseHandler = null;
		}
	}

	
	/** This is the callback handler for response from DB 
	 */
	private class UpdateRecKitsInDbResponseHandler implements AbstractFacade.IDatabaseOperationCallback<ArrayList<RecommendedKit>>{

		@Override
		public void onDbOperationComplete(ArrayList<RecommendedKit> result) {
			// The update flag is cleared and the date stamped before listeners are notified, so a
			// listener reading preferences sees the new values.
			SavoPreferences preferences = new SavoPreferences(SavoApplication.getInstance().getApplicationContext());				
			preferences.setAssetKitUpdateFlag(false);
			Date currentDate = new Date();
			preferences.setAssetKitUpdateDate(currentDate);
			
			if(updateListeners != null){
				for(RecommendedKitsUpdateListener updateListener:new ArrayList<RecommendedKitsUpdateListener>(updateListeners)){
					updateListener.onRecommendedKitsUpdateSuccess();
				}
			}
		}
		
	}
	
	/**
	 * It will make api request to return recommended kits for current user
	 * @param context
	 */
	public void updateRecommendedKits(Context context){
		mContext = context;
        // A new request starts only when none was made or the last one is not RUNNING. A call
        // during a running request just replaces mContext.
        if (kitsApiDataSource==null || SavoAPICallManager.getInstance().getTaskStatus(kitsApiDataSource)!=AsyncTask.Status.RUNNING) {
            kitsApiDataSource = (RecommendedKitsUpdateManager.this).new KitsApiDataSource();
            SavoAPICallManager.getInstance().startAPI(kitsApiDataSource);
        }
	}
	
	private RestClient getRecommendedKitsRestClient(){

		String apiUrlPath = Savo.API_RECOMMENDED_KITS;
		RestClient restClient = RestClientFactory.getApiRestClient(apiUrlPath);
		// A count of 10000 asks for all kits in a single page.
		restClient.addParam("count", "10000");
		return restClient;
	}	

    /**
     * This function is responsible to create instance of this class
     * @return
     */
    public static RecommendedKitsUpdateManager getInstance() {
        // Lazy creation with no locking, so it must be called from one thread.
        if (sharedInstance == null) {
        	sharedInstance = new RecommendedKitsUpdateManager();
        }

        return sharedInstance;
    }    
	
	
}
