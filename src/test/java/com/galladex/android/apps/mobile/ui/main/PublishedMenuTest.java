/*
 * Adds a menu item to the server's store, restarts the app and checks that the item is not shown.
 * It then moves the tenant's published-menu date forward and restarts again to see the item
 * appear. The item count text shows whether the quick start list came from the database or was
 * fetched again.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;
import stubs.server.ApiServer;
import stubs.server.SharedServer;
import stubs.server.Store;

/**
 * On a later start the quick start items come from the database until the site publishes its
 * menu again; then they are fetched from the server once more.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishedMenuTest {

    @Test
    public void theQuickStartItemsAreFetchedAgainOnlyAfterTheMenuIsPublished() throws Exception {
        Device device = ActivatedUser.launch();
        ApiServer server = SharedServer.ensureStarted();
        JsonObject item = new JsonObject();
        item.addProperty("Name", "Safety");
        item.addProperty("Description", "Safety sheets.");
        item.addProperty("MenuItemType", "Tag");
        item.addProperty("ModifiedDate", Store.apiDate(System.currentTimeMillis()));
        // Tenant 2 is the same key later used to look up the publishedUpdates record whose date
        // gets moved forward.
        item.addProperty("_tenant", 2);
        item.add("_tags", new JsonArray());
        server.getStore().add("menuItems", item);

        // At this restart the published date is unchanged, so the count stays at the two saved
        // items and the new item is absent.
        device = restart(device);
        String screen = device.run("screen");
        assertTrue(screen, screen.contains("\"2 quick start items\""));
        assertFalse(screen, screen.contains("\"Safety\""));

        // Sixty thousand milliseconds puts the published date one minute ahead of now, which is
        // later than any load the app has already done, so the next start sees a newer
        // publication.
        server.getStore().get("publishedUpdates", 2).addProperty("MobileMenuPublishedDate",
                Store.apiDate(System.currentTimeMillis() + 60000));
        screen = restart(device).run("screen");
        assertTrue(screen, screen.contains("\"3 quick start items\"") && screen.contains("\"Safety\""));
    }

    /** Leaves the app with back and starts it again from its launcher. */
    private static Device restart(Device device) throws Exception {
        device.run("back");
        // The assertion confirms that the fresh launch lands on MainActivity before the returned
        // device is used.
        Device again = Device.launch();
        assertEquals(MainActivity.class, again.top().getClass());
        return again;
    }
}
