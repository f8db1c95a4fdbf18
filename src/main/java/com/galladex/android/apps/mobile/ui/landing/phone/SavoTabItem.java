/*
 * Describes one tab and builds a fresh page fragment for it on demand. SavoTabView reads the title
 * to draw the label, and a pager adapter calls instantiateFragment for each page, passing the
 * tab's bundle through as arguments; the host reads the swipe flag to decide whether the pager may
 * swipe. Everything but the bundle and the flag is fixed at construction.
 */
package com.galladex.android.apps.mobile.ui.landing.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of a SavoTabView and the page behind it in a SectionsPagerAdapter: the label shown in
 * the strip, and the fragment class that the adapter instantiates with the tab's bundle as
 * arguments.
 */
public class SavoTabItem {

    private final String title;
    private final int id;
    private final Class fragmentClass;
    /**
     * Only its class loader is used, to instantiate the fragment, so the application context is
     * kept rather than the activity that built the tab.
     */
    private final Context context;
    /**
     * Null means fragments are created without arguments.
     */
    private Bundle bundle = null;
    /**
     * True when the page's fragment has its own horizontal swipe (a PDF or slide preview), so the
     * pager must not take swipes away from it.
     */
    private boolean willFragmentHandleSwipe = false;

    /**
     * @param title the label shown in the tab strip
     * @param id an id of the caller's choosing; the tab's position in the list is what selects it
     * @param fragmentClass a support Fragment class with a public no-argument constructor
     * @param context any context of the application
     */
    public SavoTabItem(String title, int id, Class fragmentClass, Context context) {
        this.title = title;
        this.id = id;
        this.fragmentClass = fragmentClass;
        // A null context is kept as null, and instantiateFragment then falls back to plain
        // reflection.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    /**
     * The bundle becomes the arguments of every fragment instantiated for this tab, so it is set
     * before the tab is handed to the adapter.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setWillFragmentHandleSwipe(boolean willFragmentHandleSwipe) {
        this.willFragmentHandleSwipe = willFragmentHandleSwipe;
    }

    public boolean getWillFragmentHandleSwipe() {
        return willFragmentHandleSwipe;
    }

    /**
     * A new fragment of the tab's class with a copy of the bundle as its arguments, so two
     * instances never share one arguments object. A tab built without a fragment class, which
     * happens for a document type that has no preview, gets an empty page.
     */
    public Fragment instantiateFragment() {
        // A shallow copy: each fragment gets its own key set, but values such as nested bundles or
        // lists are the same objects.
        Bundle arguments = (bundle != null) ? new Bundle(bundle) : null;
        if (fragmentClass == null) {
            return new Fragment();
        }
        if (context != null) {
            // Fragment.instantiate loads the class through the context's class loader and needs a
            // public no-argument constructor; it reports failures with its own runtime exception.
            return Fragment.instantiate(context, fragmentClass.getName(), arguments);
        }
        try {
            // Reached only when the tab was built with a null context.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            return fragment;
        } catch (InstantiationException e) {
            // Both reflection failures, such as an abstract class or a non-public constructor,
            // become one unchecked exception naming the class.
            throw new IllegalStateException("Cannot instantiate tab fragment " + fragmentClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate tab fragment " + fragmentClass.getName(), e);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
