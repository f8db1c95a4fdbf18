/*
 * Opens document 22 and taps the full screen button. It checks that FullscreenActivity shows only
 * the preview image, with its drawable loaded. It then checks that back returns to the detail host
 * and the title shows again.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** The full screen button shows the preview alone; back returns to the detail. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    @Test
    public void thePreviewGoesFullScreenAndBack() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 22);

        String screen = device.run("tap button_fullscreen");
        assertEquals(FullscreenActivity.class, device.top().getClass());
        // The absence of asset_title from the dump shows that the detail header is gone.
        assertTrue(screen, screen.contains("[previewImage] image") && !screen.contains("asset_title"));
        // A null drawable would mean the image view is on screen without its preview loaded.
        assertNotNull(((ImageView) device.top().findViewById(R.id.previewImage)).getDrawable());

        screen = device.run("back");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        // The title in the dump confirms that the detail content is shown again after back.
        assertTrue(screen, screen.contains("[asset_title] \"Saw Blade Chart\""));
    }
}
