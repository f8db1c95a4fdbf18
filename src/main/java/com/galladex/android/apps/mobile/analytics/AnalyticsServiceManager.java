package com.galladex.android.apps.mobile.analytics;

import android.content.Context;

import com.galladex.android.apps.mobile.analytics.google.GoogleAnalyticServiceConfiguration;
import com.galladex.android.apps.mobile.analytics.google.GoogleAnalyticsService;

import java.util.ArrayList;

/**
 * Analytics Manager will be in-charge for controlling send operations for the
 * underlying configured services the manager must be initialized by
 * {@link AnalyticsServiceManager#initAnalyticsManager(Context)} through Application
 * During the the initialization time the manager will init its services for
 * send operation.
 * 
 */
public class AnalyticsServiceManager {

	private static AnalyticsServiceManager instance;


	/**
	 * Lazily creates the single shared instance; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized AnalyticsServiceManager getInstance() {

		if (instance == null) {
			instance = new AnalyticsServiceManager();
		}
		return instance;
	}

	private ArrayList<IAnalyticsService> analyticsServices = null;
	private Context context = null;


	private AnalyticsServiceManager() {

	}

	/**
	 * Must run before send, since the service list is only built here.
	 */
	public void initAnalyticsManager(Context context) {

		this.context = context;
		registerAnalyticsServices();
	}

	public void send(IAnalyticsDataModel dataModel) {

		// Throws NullPointerException if initAnalyticsManager has not been called yet.
		for (IAnalyticsService service : analyticsServices) {

			service.sendData(dataModel);
		}

	}

	private void registerAnalyticsServices() {

		// Create configuration.
		GoogleAnalyticServiceConfiguration config = new GoogleAnalyticServiceConfiguration();
		// The tracker id set here is separate from the id the Google service passes to newTracker.
		config.setTrackerId("UA-XXXXXXXX-1");

		// The context given to initAnalyticsManager is passed on and kept by the service.
		IAnalyticsService googleAnalyticService = new GoogleAnalyticsService(config, context);

		analyticsServices = new ArrayList<IAnalyticsService>();
		analyticsServices.add(googleAnalyticService);

	}
}
