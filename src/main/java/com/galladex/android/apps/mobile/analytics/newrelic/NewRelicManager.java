/*
 * Sends custom analytics events to the New Relic agent and builds a starting attribute map from
 * the user stored in the local database.
 */
package com.galladex.android.apps.mobile.analytics.newrelic;

import android.content.Context;

import com.newrelic.agent.android.NewRelic;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.User;

import java.util.HashMap;
import java.util.Map;

public class NewRelicManager {
    /**
     * The event's display string becomes the New Relic event type, and the attribute map is passed
     * through as given.
     */
    public static void trackEvent(NewRelicEvent event, Map<String, Object> attributes) {
        NewRelic.recordEvent(event.toString(), attributes);
    }

    /**
     * Puts the stored user's id and tenant id under the userId and tenantId keys; any exception,
     * such as a missing user or tenant, yields an empty map so that tracking still proceeds.
     */
    public static HashMap<String, Object> getDefaultAttributes(Context context) {
        try {
            User user = SavoDAODatabaseHelper.getDAOSavoDatabase(context).ReadUserDetails();
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put(NewRelicConstants.USER_ID_KEY, user.Id);
            attributes.put(NewRelicConstants.TENANT_ID_KEY, user.Tenant.Id);

            return attributes;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

}
