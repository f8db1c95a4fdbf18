/*
 * Carries one string key, fixed at construction with no setter; null is kept as given.
 */
package com.galladex.android.apps.mobile.core.cache;

/**
 * A message class for the ImageBus; the key is the field the bus matches subscribers on.
 */
public class ImageMessage {

    private String key;

    public ImageMessage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
