/*
 * Turns an analytics model into the string map that the Google Analytics tracker sends, choosing
 * the hit builder by the model's type.
 */
package com.galladex.android.apps.mobile.analytics.google;

import com.google.android.gms.analytics.HitBuilders;
import com.galladex.android.apps.mobile.analytics.AnalyticsDatatype;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventDataModel;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;

public class GoogleAnalyticsDataModelMapper {

	public GoogleAnalyticsDataModelMapper() {

	}


	public Object mapModel(IAnalyticsDataModel dataModel) {

		Object result = null;
		// EVENT models must be AnalyticsEventDataModel instances, because getEventDataModel casts
		// them without a check.
		if (dataModel.getAnalyticsType() == AnalyticsDatatype.EVENT) {
			result = getEventDataModel(dataModel).build();
		} else if (dataModel.getAnalyticsType() == AnalyticsDatatype.SCREENVIEW) {
			// The screen-view hit carries no screen name of its own; GoogleAnalyticsService sets
			// the name on the tracker before sending. Both build calls return a Map<String,
			// String>.
			result = getScreenViedDataModel().build();
		}

		return result;
	}


	private HitBuilders.EventBuilder getEventDataModel(IAnalyticsDataModel dataModel) {

		AnalyticsEventDataModel models = (AnalyticsEventDataModel) dataModel;

		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		eventBuilder.setCategory(models.getEventCategory());
		eventBuilder.setAction(models.getEventAction());
		eventBuilder.setLabel(models.getEventLable());

		return eventBuilder;
	}


	private HitBuilders.ScreenViewBuilder getScreenViedDataModel() {

		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

		return screenViewBuilder;
	}
}
