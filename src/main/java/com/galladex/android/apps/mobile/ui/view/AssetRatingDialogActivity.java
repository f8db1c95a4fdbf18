/*
 * Dialog-styled activity that lets the user rate the asset passed in the "asset" intent extra and
 * sends that rating to the server. onCreate builds the body from the asset's average rating,
 * rating count and the user's own rating. Apply either closes the dialog or, for a new non-zero
 * rating, stores it in newRating and starts a PUT request through SavoAPICallManager. On success
 * the local asset is recalculated and returned with RESPONSE_CODE_ASSET_RATING. On a failure the
 * shared handler does not take, a matching toast is shown and the dialog closes.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.ui.DialogFragmentReplicaActivity;

import java.net.SocketException;
import java.net.UnknownHostException;

public class AssetRatingDialogActivity extends DialogFragmentReplicaActivity{
	
	public static final int REQUEST_CODE_ASSET_RATING = 1;
	/**
	 * Result code set after a successful rating, with the updated asset under the "asset" extra.
	 */
	public static final int RESPONSE_CODE_ASSET_RATING = 2;

	private Asset asset = null;
	private TextView averageRatingText = null;
	private RatingBar averageRatingBar = null;
	private SavoRatingBar assetRatingBar = null;
	private ISavoAPIDataSource assetRatingApiDataSource =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		asset = (Asset)getIntent().getSerializableExtra("asset");

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View createCollectionBody = inflater.inflate(R.layout.view_asset_rating, null);
		averageRatingText = (TextView)createCollectionBody.findViewById(R.id.average_rating_text);
		averageRatingText.setText(getResources().getQuantityString(R.plurals.dialog_average_rating, asset.RatedBy, asset.RatedBy));
		averageRatingBar = (RatingBar)createCollectionBody.findViewById(R.id.rating_bar);
		averageRatingBar.setRating(asset.AverageRating);
		assetRatingBar = (SavoRatingBar)createCollectionBody.findViewById(R.id.asset_rating_bar);
		// setRestrictUnrateEnable is switched on only when the asset already carries a rating from
		// this user.
		if(asset.Rating > 0){
			assetRatingBar.setRestrictUnrateEnable(true);
		}
		assetRatingBar.setRating(asset.Rating);

		setCustomHeaderTitle(getResources().getString(R.string.dialog_title), Gravity.CENTER_VERTICAL);
		((TextView)findViewById(R.id.dialog_fragment_apply_button)).setText(getResources().getString(R.string.dialog_button_rating));
		findViewById(R.id.dialog_fragment_cancel_button).setVisibility(View.GONE);
		setContentBody(createCollectionBody);

		Window window = getWindow();
		window.setLayout((int)getResources().getDimension(R.dimen.asset_rating_dialog_width), (int)getResources().getDimension(R.dimen.asset_rating_dialog_height));
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onButtonClicked(DialogFragmentButton dialogFragmentButton) {
		switch(dialogFragmentButton){
			case APPLY:
				final int newRating = assetRatingBar.getRating();
				// A zero rating or an unchanged one closes the dialog without a request or a
				// result. For example, a stored 3 and a selected 3 just finish.
				if(newRating == 0 || asset.Rating == newRating){
					finish();
				}else{
					// Stored before the request starts because updateRating reads this field once
					// the response arrives.
					this.newRating = newRating;
					doRating(newRating);
				}
				break;
		}
	}

	/**
	 * Logs an analytics event and tells the user that rating has started. It then starts the
	 * request through SavoAPICallManager with a data source that supplies the rest client and an
	 * AssetRatingTask as response handler.
	 */
	private void doRating(int rating){
		IAnalyticsDataModel eventHit = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.DOCUMENT, AnalyticsEventActions.RATED_ON_ASSET, null, 0);
		AnalyticsServiceManager.getInstance().send(eventHit);

		Toast.makeText(AssetRatingDialogActivity.this, getResources().getString(R.string.rating_start_toast), Toast.LENGTH_SHORT).show();

		String ratingStr = String.valueOf(rating);
		assetRatingApiDataSource = new AssetRatingApiDataSource(ratingStr);
		SavoAPICallManager.getInstance().startAPI(assetRatingApiDataSource);
	}

	/**
	 * Describes the rating request: the client from getAssetRateRestClient, a String response
	 * type, raw data, and a new AssetRatingTask for each call.
	 */
	private class AssetRatingApiDataSource implements ISavoAPIDataSource{

		private String ratingStr = null;

		public AssetRatingApiDataSource(String ratingStr) {
			this.ratingStr = ratingStr;
		}

		@Override
		public RestClient getRestClient() {
			return getAssetRateRestClient(ratingStr);
		}

		@Override
		public Class getResponseClassType() {
			return String.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new AssetRatingTask();
		}

		@Override
		public boolean returnRawData() {
			return true;
		}

	}


	/**
	 * Builds an authenticated PUT to the asset's rating URL. The text/xml body wraps the rating in
	 * a single int element, so rating 4 sends the number 4 inside that element.
	 */
	private RestClient getAssetRateRestClient(String ratingStr){
		final String authToken = SavoApplication.getInstance().getToken();
		RestClient savoApiRestClient = RestClientFactory.getApiRestClient(asset.getRatingUrl(), authToken, RestClient.RequestMethod.PUT);
		savoApiRestClient.setBody("<int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + ratingStr + "</int>", "text/xml");
		return savoApiRestClient;
	}

	private class AssetRatingTask implements IProcessResponse<String>{

		@Override
		public void onPreExecute() {
		}

		@Override
		public void processResponse(String result) {
			updateRating();

			Intent intentData = new Intent();
			intentData.putExtra("asset", asset);
			setResult(RESPONSE_CODE_ASSET_RATING, intentData);
			Toast.makeText(AssetRatingDialogActivity.this, getResources().getString(R.string.rating_success_toast), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void processException(Exception exception) {
			// A message is picked and the dialog closed only when the shared handler does not take
			// the exception; otherwise the dialog stays open. Socket and unknown-host errors map
			// to the no-connection text, ForbiddenException to the no-permission text, and
			// anything else to the default.
			if(!SavoExceptionHandler.handleException(exception)){
				Context context = SavoApplication.getInstance().getApplicationContext();
				String defaultErrorMessage = context.getResources().getString(R.string.rating_default_error_toast);
				String errorMessage = defaultErrorMessage;
				if(exception instanceof SocketException || exception instanceof UnknownHostException){
					errorMessage = context.getResources().getString(R.string.rating_no_internet_connection_toast);
				}else if(exception instanceof ForbiddenException){
					errorMessage = context.getResources().getString(R.string.rating_no_permission_toast);
				}
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	private int newRating = 0;
	/**
	 * A first rating adds one voter, while a changed rating keeps the count and swaps the old vote
	 * for the new one in the sum. Example: average 4 from 3 voters and a first rating of 5 gives
	 * (12 - 0 + 5) / 4 = 4 with integer division. Changing a 2 to a 5 among 3 voters gives (12 - 2
	 * + 5) / 3 = 5.
	 */
	private void updateRating(){
		final int oldAverageRating = asset.AverageRating;
		final int oldRatingCount = asset.RatedBy;
		final int oldRatingFromUser = asset.Rating;

		asset.Rating = newRating;
		if(oldRatingFromUser == 0){
			asset.RatedBy = asset.RatedBy + 1;
		}

		int newAvgRating = ((oldAverageRating*oldRatingCount - oldRatingFromUser + newRating)/asset.RatedBy);
		asset.AverageRating = newAvgRating;
	}
}
