/*
 * Launches an activated user and checks that the landing page shows the quick start items, plus
 * the recommended kit with its item count and picture. It then reads the app's database through
 * SavoDAODatabaseHelper to confirm that both lists were saved, not only displayed.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.MobileMenuItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.console.Device;

/**
 * An activated user lands on the landing page: the site's quick start items and recommended kits,
 * with the kit's picture, both kept in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    @Test
    public void theLandingPageShowsTheServersQuickStartItemsAndKits() throws Exception {
        Device device = ActivatedUser.launch();
        // The recommended kits tab is tapped so that the kit's name and item count appear in the
        // screen dump alongside the quick start items.
        String screen = device.run("tap Recommended Kits");
        assertTrue(screen, screen.contains("\"Field service guide\"") && screen.contains("\"Drills\""));
        assertTrue(screen, screen.contains("\"Site Visit Kit\"") && screen.contains("\"2 items\""));
        // The kit's picture is the preview the server drew for the kit's first document.
        ImageView kitImage = (ImageView) device.top().findViewById(R.id.imageViewKitImage);
        assertNotNull(kitImage.getDrawable());
        // A drawable wider than one pixel shows that an actual image was decoded, not merely that
        // some drawable was set.
        assertTrue(kitImage.getDrawable().getIntrinsicWidth() > 1);

        SavoDAODatabaseHelper database = SavoDAODatabaseHelper.getDAOSavoDatabase(RuntimeEnvironment.getApplication());
        ArrayList<String> savedItems = new ArrayList<String>();
        // Only the names are collected and checked with contains, so the order in which the
        // database returns the items does not matter.
        for (MobileMenuItem item : database.getQuickStartItems()) {
            savedItems.add(item.Name);
        }
        assertTrue(savedItems.toString(), savedItems.contains("Field service guide") && savedItems.contains("Drills"));
        ArrayList<RecommendedKit> savedKits = database.getRecommendedAssetKits();
        // Exactly one kit must be saved, so a kit stored twice also fails here.
        assertEquals(1, savedKits.size());
        assertEquals("Site Visit Kit", savedKits.get(0).Name);
    }
}
