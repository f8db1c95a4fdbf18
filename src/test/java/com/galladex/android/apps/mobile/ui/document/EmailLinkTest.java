/*
 * Opens document 1 as the northwindUser and checks the intent that "Email link" sends, with no
 * download needed. The message is a plain-text SEND wrapped in a CHOOSER intent. It carries the
 * document's title in the subject and its web link in the text.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** "Email link" hands the mail apps a message naming the document with its link. */
@RunWith(RobolectricTestRunner.class)
public class EmailLinkTest {

    @Test
    public void theLinkGoesToTheMailAppsChooser() throws Exception {
        Device device = DocumentScreen.northwindUser();
        DocumentScreen.open(device, 1);

        String screen = device.run("menu Email link");
        // The whole intent line is matched, which fixes the exact format of both the subject and
        // the text, including the sharer's name from the seed.
        assertTrue(screen, screen.contains("intent: android.intent.action.CHOOSER android.intent.extra.INTENT={android.intent.action.SEND type=text/plain"
                + " android.intent.extra.SUBJECT=Northwind Medical: Stent Family Overview"
                + " android.intent.extra.TEXT=Dana Reyes shared this with you: https://www.platform.example/northwind/Document/Document.aspx?id=1}"));
    }
}
