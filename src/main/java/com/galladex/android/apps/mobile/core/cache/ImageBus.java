/*
 * Message bus that delivers an image message only to subscribers registered with a string equal to
 * that message's key.
 */
package com.galladex.android.apps.mobile.core.cache;

import com.commonsware.cwac.bus.AbstractBus;

/**
 * Message bus that uses the image key to correlate publisher and subscriber
 */
public class ImageBus extends AbstractBus<ImageMessage, String, ImageBus.MatchStrategy> {
    /**
     * Default Constructor.
     */
    public ImageBus() {
        super();
        setStrategy(new MatchStrategy());
    }
    
    public ImageMessage createMessage(String str) {
    	return(new ImageMessage(str));
    }
    
    class MatchStrategy implements Strategy<ImageMessage, String> {
        @Override
        public boolean isMatch(ImageMessage publisherData, String subscriberData) {
            // A null on either side never matches; otherwise the test is exact string equality
            // with getKey().
            if (subscriberData != null && publisherData != null)
            	return subscriberData.equals(publisherData.getKey());
            
            return false;
        }
    }
}
