/*
 * Message bus that delivers a download message only to subscribers registered with a string equal
 * to its Key.
 */
package com.galladex.android.apps.mobile.core.cache;

import com.commonsware.cwac.bus.AbstractBus;

/**
 * Message bus that uses Document Key to correlate publisher and subscriber
 * 
 */

public class DownloadBus extends AbstractBus<DownloadMessage, String, DownloadBus.MatchStrategy> {
    /**
     * Default Constructor.
     */
    public DownloadBus() {
        super();
        setStrategy(new MatchStrategy());
    }
    
    public DownloadMessage createMessage(String message) {
        // Only Key is set; status, sizes, URL and document keep their defaults (null or 0) until
        // the caller fills them.
        DownloadMessage downloadMessage = new DownloadMessage();  
        downloadMessage.Key = message;
        return downloadMessage;
    }
    
    class MatchStrategy implements Strategy<DownloadMessage, String> {
        @Override
        public boolean isMatch(DownloadMessage message, String subscriberData) {
            // A null subscriber string or a null message never matches; otherwise the test is
            // exact string equality.
            if (subscriberData != null && message != null)
              return subscriberData.equals(message.Key);
            
            return false;
        }
    }
}
