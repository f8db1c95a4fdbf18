/*
 * Lets a landing section hand a collapse request to its host, which decides which sections narrow.
 * The enum names the three sections that such a request can refer to.
 */
package com.galladex.android.apps.mobile.ui.landing.tablet;

/**
 * Implemented by the host of the tablet landing page, where the sections sit side by side. A
 * section asks through it to be collapsed when its header is tapped; tapping the header of a
 * collapsed section brings it back.
 */
public interface LandingPageSlideSectionsListener {

    /**
     * The sections of the landing page, each shown by one LandingPageItemFragment.
     */
    public enum LandingPageSections {
        QUICK_START_ITEMS_SECTION,
        RECOMMENDED_KITS_SECTION,
        PRESENTATION_KITS_SECTION
    }

    public void collapseSection(LandingPageSections landingPageSection);
}
