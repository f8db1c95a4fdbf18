/*
 * Keeps a process-wide registry of full-screen preview callbacks, each wrapped in a
 * SavoWeakReference, and routes back-button and view-sync events to them. Callbacks register when
 * they enter full screen and unregister when they leave it. The static set is created on the first
 * registration and set back to null once removePreviewRef empties it. The dispatch methods deliver
 * an event only to callbacks whose active context is the same object as the caller's context, and
 * they drop entries whose referents have been cleared along the way.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.ui.IActiveContext;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Manages Fullscreen events
 *
 */
public class FullScreenPreviewInteraction {

    /**
     * Shared by all callers; null means nothing is registered, so every method checks for null
     * before touching it.
     */
    private static HashSet<SavoWeakReference<IFullScreenPreviewInteractionCallback>> fullScreenPreviewInteractionRefs;

    /**
     * @return the registered preview interaction references, or null if none
     */
    public static HashSet<SavoWeakReference<IFullScreenPreviewInteractionCallback>> getFullScreenPreviewInteractionRefs() {
        // Returns the live set rather than a copy, so changes made through it affect later
        // dispatch.
        return fullScreenPreviewInteractionRefs;
    }

    /**
     * Add Interaction Reference
     * 
     * @param callback
     */
    public static void addNewPreviewRef(IFullScreenPreviewInteractionCallback callback) {
        if (fullScreenPreviewInteractionRefs == null)
            fullScreenPreviewInteractionRefs = new HashSet<SavoWeakReference<IFullScreenPreviewInteractionCallback>>();
        SavoWeakReference<IFullScreenPreviewInteractionCallback> callbackRef = new SavoWeakReference<IFullScreenPreviewInteractionCallback>(
                callback);
        fullScreenPreviewInteractionRefs.add(callbackRef);
    }

    /**
     * Remove Interaction Reference
     * 
     * @param callback
     */
    public static void removePreviewRef(IFullScreenPreviewInteractionCallback callback) {
        if (fullScreenPreviewInteractionRefs != null) {
            // Removal builds a fresh wrapper around the callback and removes whichever stored
            // entry the set considers equal to it.
            SavoWeakReference<IFullScreenPreviewInteractionCallback> callbackRef = new SavoWeakReference<IFullScreenPreviewInteractionCallback>(
                    callback);
            fullScreenPreviewInteractionRefs.remove(callbackRef);
            // Resetting to null when empty lets the null checks elsewhere serve as the test for an
            // empty registry.
            if (fullScreenPreviewInteractionRefs.isEmpty())
                fullScreenPreviewInteractionRefs = null;
        }
    }

    /**
     * Handles back button pressed event
     * 
     * @return true if a callback of the given context consumed the event
     */
    public static boolean handleBackPressed(Context context) {
        boolean isConsumed = false;
        if (fullScreenPreviewInteractionRefs != null) {
            // Iterating over a copy lets stale entries be removed from the real set inside the
            // loop without a ConcurrentModificationException.
            ArrayList<SavoWeakReference<IFullScreenPreviewInteractionCallback>> callbacks = new ArrayList<SavoWeakReference<IFullScreenPreviewInteractionCallback>>(
                    fullScreenPreviewInteractionRefs);
            for (SavoWeakReference<IFullScreenPreviewInteractionCallback> callbackRef : callbacks) {
                if (callbackRef.get() == null)
                    fullScreenPreviewInteractionRefs.remove(callbackRef);
                else if (context == callbackRef.get().getActiveContext() && callbackRef.get().onBackButtonPressed())
                        isConsumed = true;
            }
        }
        // Returns false when nothing is registered or when no matching callback consumed the
        // event.
        return isConsumed;
    }

    /**
     * Sync View Using Bundle
     * 
     * @param bundle
     */
    public static void handleSyncViewUsingBundle(Context context, Bundle bundle) {
        if (fullScreenPreviewInteractionRefs != null) {
            ArrayList<SavoWeakReference<IFullScreenPreviewInteractionCallback>> callbacks = new ArrayList<SavoWeakReference<IFullScreenPreviewInteractionCallback>>(
                    fullScreenPreviewInteractionRefs);
            for (SavoWeakReference<IFullScreenPreviewInteractionCallback> callbackRef : callbacks) {
                // Cleared references are pruned here as well, but unlike removePreviewRef this
                // loop never resets the set to null.
                if (callbackRef.get() == null)
                    fullScreenPreviewInteractionRefs.remove(callbackRef);
                else if (context == callbackRef.get().getActiveContext())
                    callbackRef.get().syncView(bundle);
            }
        }
    }

    /**
     * 
     * Preview Interactions Callback Interface
     *
     */
    public interface IFullScreenPreviewInteractionCallback extends IActiveContext{
        /*
         * Return true to consume the event
         */
        boolean onBackButtonPressed();

        /**
         * @param bundle
         */
        void syncView(Bundle bundle);
    }
}
