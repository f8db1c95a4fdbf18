/*
 * Drags a recommended kit onto the presentation kits section on a tablet-sized screen and checks
 * that it downloads. The status comes from the downloaded recommended-kit record for KitUser's kit
 * id, polled up to 20 times with a wait between polls. The screen dump is then cut at the
 * section's count, so the card checks look only at the presentation kits and not at the
 * recommended kit with the same title.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * On a tablet the user long-presses a recommended kit and drops it onto the presentation kits
 * section, which downloads the kit as a whole; its card then shows among the presentation kits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class RecommendedKitDragTabletTest {

    @Test
    public void aKitDroppedOntoThePresentationKitsIsDownloaded() throws Exception {
        Device device = ActivatedUser.launch();
        // The empty presentation kits section shows its message over its (empty) grid of cards.
        device.run("drag Site Visit Kit onto No presentation kits");
        // Stops early once the status is COMPLETED. A null status before the record exists just
        // keeps the loop waiting.
        for (int i = 0; i < 20 && kitStatus() != DownloadProgressStatus.COMPLETED; i++) {
            device.run("wait 1");
        }
        assertEquals(DownloadProgressStatus.COMPLETED, kitStatus());

        String screen = device.run("screen");
        // Keeps the text from the "1 presentation kit" count onward. If the count is missing,
        // indexOf gives -1 and substring throws, which fails the test.
        String presentationKits = screen.substring(screen.indexOf("\"1 presentation kit\""));
        assertTrue(screen, presentationKits.contains("[recKitBadge] image") && presentationKits.contains("[textViewKitTitle] \"Site Visit Kit\""));
    }

    private static DownloadProgressStatus kitStatus() {
        RecommendedKit kit = new PresentationKitFacade().getDownloadedRecommendedKit(RuntimeEnvironment.getApplication(), KitUser.SITE_VISIT_KIT);
        return kit == null ? null : kit.getDownloadStatus();
    }
}
