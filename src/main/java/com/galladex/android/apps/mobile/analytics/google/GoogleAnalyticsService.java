/*
 * Sends each model as one Google Analytics hit through a tracker created at construction from the
 * app's GoogleAnalytics instance. For screen views it first sets the tracker's screen name. The
 * mapper then builds the hit map, and local hits are dispatched at once rather than waiting for
 * the library's schedule.
 */
package com.galladex.android.apps.mobile.analytics.google;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galladex.android.apps.mobile.analytics.AnalyticScreenViewDataModel;
import com.galladex.android.apps.mobile.analytics.AnalyticsDatatype;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.analytics.IAnalyticsService;

import java.util.Map;

/**
 * This class used for sending {@link IAnalyticsDataModel} to google.
 * 
 */
public class GoogleAnalyticsService implements IAnalyticsService {

	private GoogleAnalyticServiceConfiguration configuration;
	private Context context;
	private Tracker tracker;


	public GoogleAnalyticsService(GoogleAnalyticServiceConfiguration configurations, Context context) {

		this.configuration = configurations;
		this.context = context;
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		tracker = analytics.newTracker("UA-XXXXXXXX-2");
	}
	

	@Override
	public void sendData(IAnalyticsDataModel dataModel) {

		if (dataModel.getAnalyticsType() == AnalyticsDatatype.SCREENVIEW) {
			String screenName = ((AnalyticScreenViewDataModel) dataModel).getScreenName();
			// The name stays on the tracker and applies to this hit and to later ones until the
			// next screen view changes it.
			tracker.setScreenName(screenName);
			
		}

		GoogleAnalyticsDataModelMapper mapper = new GoogleAnalyticsDataModelMapper();
		// mapModel returns Object, so the result is cast back to the map that build() produced.
		tracker.send((Map<String, String>) mapper.mapModel(dataModel));
		
		
		//send the data as soon as possible
		GoogleAnalytics.getInstance(context).dispatchLocalHits();
	}
}
