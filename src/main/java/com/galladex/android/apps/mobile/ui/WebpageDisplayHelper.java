/*
 * Decides how a url should be handled and, for whitelisted urls, opens the mapped screen.
 * handleUrl normalises the url with SavoURLUtil, then asks ActivityMapper for a whitelist entry.
 * On a match it starts the mapped activity with the url and its matched pattern. If MainActivity
 * is not running yet and a tenant is configured, MainActivity is started first. Without a match it
 * compares the url's host with the api domain to choose between unsupported and external.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.helper.UrlTypes;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.util.SavoURLUtil;
import com.galladex.android.apps.mobile.util.WhiteListedURLMap;
import com.galladex.android.apps.mobile.model.Tenant;

import java.net.MalformedURLException;
import java.net.URL;

public class WebpageDisplayHelper {

    public static UrlTypes handleUrl(String url, Context context) {

        UrlTypes type = UrlTypes.UrlTypeUnSupported;
        // The prepared url, not the raw argument, is used for the whitelist lookup, the deep-link
        // extras and the host parsing below.
        url = SavoURLUtil.prepareUrl(url);

        WhiteListedURLMap map = ActivityMapper.getSharedInstance().isURLWhiteListed(url);
        if (map != null) {

            type = UrlTypes.UrlTypeSupported;

            boolean isMainActivity = ((map.getActivity() == MainActivity.class) ? true : false);
            // MainActivity is started only when it is not already launched and is not itself the
            // target, so it is never started twice here.
            if (!MainActivity.isLaunched() && !isMainActivity) {

                // launch the main activity first when a tenant is configured

                Tenant tenant = SiteSettingsHandler.getInstance(context).getTenant();
                if (tenant != null) {
                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                    mainActivityIntent.putExtra(MainActivity.RELOAD_ACTIVITY, false);
                    context.startActivity(mainActivityIntent);
                }
            }

            // url is white listed, so navigate to the activity mapped for it
            Intent intent = new Intent(context, map.getActivity());

            // The mapped activity receives the prepared url and the whitelist pattern that matched
            // it, both inside one bundle under "deepLinkBundle".
            Bundle bundle = new Bundle();
            bundle.putString("deepLinkUrl", url);
            bundle.putString("deepLinkUrlPattern", map.getUrlPattern());
            intent.putExtra("deepLinkBundle", bundle);

            context.startActivity(intent);

        } else {
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
                URL apiURL = new URL("https://api.portal.example/2.0/");

                String apiDomainName = apiURL.getHost();
                // For "api.portal.example" this leaves "portal.example".
                apiDomainName = apiDomainName.substring(4); // strip the leading subdomain
                int indexOfExtn = parsedUrl.getHost().indexOf(apiDomainName);

                // if the host matches the domain name, its a savo url
                // hence not supported
                if (indexOfExtn > 0)
                    type = UrlTypes.UrlTypeUnSupported;
                else
                    type = UrlTypes.UrlTypeExternal;

            } catch (MalformedURLException e) {
                // A url that cannot be parsed keeps the initial UrlTypeUnSupported.
                e.printStackTrace();
            }

        }

        return type;

    }

}
