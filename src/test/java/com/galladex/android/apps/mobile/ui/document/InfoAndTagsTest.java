/*
 * Opens document 21 and reads the info and tags tabs from the screen dump. It checks the size
 * line, the type and the description from the seed, and then the single tag.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** The info tab tells what the document is; the tags tab lists its tags. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndTagsTest {

    @Test
    public void theInfoAndTagsTabsShowTheDocument() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        String screen = device.run("tap Info");
        // Page count and byte size share one field value.
        assertTrue(screen, screen.contains("[fieldValueText] \"2 pages, 967 bytes\""));
        assertTrue(screen, screen.contains("[fieldValueText] \"Catalog\""));
        assertTrue(screen, screen.contains("[descriptionText] \"All cordless drills.\""));

        screen = device.run("tap Tags");
        // With one tag the header reads "1 tag", and list entries in the dump are numbered from 0.
        assertTrue(screen, screen.contains("[tagHeaderText] \"1 tag\"") && screen.contains("0: [tag_name_text] \"Drills\""));
    }
}
