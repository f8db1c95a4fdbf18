/*
 * Downloads a whole recommended kit and opens one of its documents without a network. The kit's
 * status is polled from PresentationKitFacade by KitUser's kit id until it is COMPLETED. The
 * network is then turned off and the picture is opened from the kit's card. Native graphics mode
 * makes the decoded bitmap hold real pixels, so one pixel's colour can show that the image was
 * read from the downloaded copy.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.console.Device;

/**
 * On a phone the user downloads a recommended kit as a whole; it joins the presentation kits, and
 * without a network its picture document opens from the downloaded, encrypted copy (drawn with
 * native graphics, so its pixels can be read).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendedKitDownloadTest {

    @Test
    public void aDownloadedKitsDocumentOpensOffline() throws Exception {
        Device device = ActivatedUser.launch();
        device.run("tap Site Visit Kit");
        device.run("menu Download entire kit");
        // Downloading the entire kit returns to the main screen at once, and the download goes on
        // while the loop below lets time pass.
        assertEquals(MainActivity.class, device.top().getClass());
        // Waits up to 20 times, one unit each, stopping early at COMPLETED. A null status, meaning
        // no downloaded record yet, just keeps the loop waiting.
        for (int i = 0; i < 20 && kitStatus() != DownloadProgressStatus.COMPLETED; i++) {
            device.run("wait 1");
        }
        assertEquals(DownloadProgressStatus.COMPLETED, kitStatus());

        // From here on, only the downloaded copy can supply the documents.
        device.run("net off");
        device.run("tap Presentation Kits");
        // The badge marks the card of the downloaded recommended kit.
        String screen = device.run("tap recKitBadge");
        assertTrue(screen, screen.contains("\"Drill Catalog\"") && screen.contains("\"Saw Blade Chart\""));
        device.run("tap Saw Blade Chart");

        // The chart is drawn in the document's colour (#F9A825) from its top left corner.
        ImageView preview = (ImageView) device.top().findViewById(R.id.previewImage);
        Bitmap picture = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Pixel (1, 1) lies just inside the top left corner, where the chart's colour starts.
        int pixel = picture.getPixel(1, 1);
        // The bounds on each channel of the ARGB value are loose. For #F9A825, red 0xF9 > 0xE0,
        // green 0xA8 > 0x90 and blue 0x25 < 0x60. The pixel's hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0xE0 && Color.green(pixel) > 0x90 && Color.blue(pixel) < 0x60);
    }

    /**
     * Returns null until a downloaded record exists for the kit's id.
     */
    private static DownloadProgressStatus kitStatus() {
        RecommendedKit kit = new PresentationKitFacade().getDownloadedRecommendedKit(RuntimeEnvironment.getApplication(), KitUser.SITE_VISIT_KIT);
        return kit == null ? null : kit.getDownloadStatus();
    }
}
