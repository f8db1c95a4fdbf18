/*
 * Five constants with no fields or behaviour; SearchMasterFragment passes UNKNOWN to every search
 * result row it configures.
 */
package com.galladex.android.apps.mobile.ui.main;

/**
 * Sections of the main screen's slide-out menu. List rows are configured with the section that
 * shows them, so a row can vary its look by section; UNKNOWN is for rows shown outside any
 * section.
 */
public enum SlideOutMenuItemType {
    RECENTLY_VIEWED,
    QUESTIONS,
    DOWNLOADS,
    CUSTOMIZED_DOCS,
    UNKNOWN
}
