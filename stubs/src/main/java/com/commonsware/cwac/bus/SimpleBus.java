/*
 * Stand-in for the CommonsWare cwac-bus library's SimpleBus: a small working bus written from
 * this app's callers (core/cache/WebImageCache).
 */
package com.commonsware.cwac.bus;

import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Bus of {@link Bundle} messages routed by a String key. {@link #createMessage(String)} puts the
 * key into the bundle under {@link #KEY}; a receiver registered with that key gets the message.
 * A receiver may also be registered in a group: a message that names a group under
 * {@link #GROUP} then reaches only receivers of that group, while a message without a group
 * reaches every receiver registered with its key.
 */
public class SimpleBus extends AbstractBus<Bundle, String, SimpleBus.KeyStrategy> {

    public static final String KEY = "com.commonsware.cwac.bus.SimpleBus.KEY";
    public static final String GROUP = "com.commonsware.cwac.bus.SimpleBus.GROUP";

    private final Map<Receiver<Bundle>, String> groups =
            Collections.synchronizedMap(new IdentityHashMap<Receiver<Bundle>, String>());

    public SimpleBus() {
        super();
        setStrategy(new KeyStrategy());
    }

    /**
     * A new message carrying the key.
     */
    public Bundle createMessage(String key) {
        Bundle message = new Bundle();
        message.putString(KEY, key);
        return message;
    }

    @Override
    public void register(String key, Receiver<Bundle> receiver) {
        register(key, receiver, null);
    }

    /**
     * Registers the receiver for the key, in the given group (null for none).
     */
    public void register(String key, Receiver<Bundle> receiver, String group) {
        if (group != null) {
            groups.put(receiver, group);
        }
        super.register(key, receiver);
    }

    @Override
    public void unregister(Receiver<Bundle> receiver) {
        super.unregister(receiver);
        groups.remove(receiver);
    }

    @Override
    protected boolean isDeliverable(Bundle message, String filter, Receiver<Bundle> receiver) {
        if (!super.isDeliverable(message, filter, receiver)) {
            return false;
        }
        String messageGroup = message.getString(GROUP);
        return messageGroup == null || messageGroup.equals(groups.get(receiver));
    }

    /**
     * Matches a message whose key equals the filter; a null key or message never matches.
     */
    public static class KeyStrategy implements Strategy<Bundle, String> {
        @Override
        public boolean isMatch(Bundle message, String filter) {
            if (message == null || filter == null) {
                return false;
            }
            return filter.equals(message.getString(KEY));
        }
    }
}
