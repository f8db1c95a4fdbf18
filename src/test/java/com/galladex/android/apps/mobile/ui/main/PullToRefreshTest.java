/*
 * Holds two tests of pull-to-refresh on the landing lists. The first changes the server's store
 * after launch, pulls the lists with the console's pull command, and checks that the changed data
 * shows only after a full pull. The second blocks the app's serial database executor with a latch
 * and triggers a quick start refresh. While the save waits it forces a garbage collection, then
 * releases the executor and checks that the quick start update date in preferences moved forward.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.download.FreshInstall;
import com.galladex.android.apps.mobile.ui.QuickStartItemsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.console.Device;
import stubs.server.SharedServer;
import stubs.server.Store;

/**
 * A finger pulling a landing list down past its header fetches the list again from the server; a
 * short pull fetches nothing. The fetched quick start items show also when memory is collected
 * while they are being saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void aPullPastTheHeaderFetchesTheListAgain() throws Exception {
        // FreshInstall.reset runs before launch so that each test starts from the same install
        // state.
        FreshInstall.reset();
        Device device = ActivatedUser.launch();
        Store store = SharedServer.ensureStarted().getStore();
        // Removing one menu item and renaming the kit make changes that only a new fetch can show,
        // because the saved lists still hold the old data.
        store.remove("menuItems", 812);
        store.get("kits", 911).addProperty("Name", "Plant Visit Kit");

        // A 40 pull stays short of the header, so the two saved items remain. A pull with no
        // distance goes past the header and fetches the list, leaving one item.
        assertTrue(device.run("pull 40 Drills").contains("\"2 quick start items\""));
        String screen = device.run("pull Drills");
        assertTrue(screen, screen.contains("\"1 quick start item\"") && !screen.contains("Field service guide"));
        device.run("tap Recommended Kits");
        // The kits list refreshes on its own pull and now shows the renamed kit in place of the
        // old name.
        screen = device.run("pull Site Visit Kit");
        assertTrue(screen, screen.contains("\"Plant Visit Kit\"") && !screen.contains("Site Visit Kit"));
    }

    @Test
    public void refreshedQuickStartItemsShowAfterAGarbageCollection() throws Exception {
        FreshInstall.reset();
        Device device = ActivatedUser.launch();
        SavoPreferences preferences = new SavoPreferences(RuntimeEnvironment.getApplication());
        Date loaded = preferences.getQuickStartUpdateDate();
        // The database thread is held while the fetched items wait to be saved.
        ThreadPoolExecutor database = ReflectionHelpers.getStaticField(AbstractFacade.class, "sDbSerialExecutor");
        CountDownLatch held = new CountDownLatch(1);
        // This task occupies the executor until the latch opens, so any work the refresh submits
        // queues behind it instead of running.
        database.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Calls onRefresh directly with null on the first QuickStartItemsFragment found, which
        // skips the gesture.
        quickStart(((FragmentActivity) device.top()).getSupportFragmentManager()).onRefresh(null);
        // Idles the main looper in 50 ms steps until a task reaches the executor's queue. It gives
        // up after 400 tries, about 20 seconds.
        for (int i = 0; i < 400 && database.getQueue().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The collection runs while the save is still waiting in the queue, which is the situation
        // the test name describes.
        System.gc();
        // Releasing the latch lets the queued save run, and wait 0 lets the device finish the
        // resulting work.
        held.countDown();
        device.run("wait 0");

        // A later update date shows that the refreshed items were saved despite the collection.
        assertTrue(preferences.getQuickStartUpdateDate().after(loaded));
    }

    /**
     * Searches depth first through each fragment's child fragment manager and returns the first
     * QuickStartItemsFragment found, or null if there is none.
     */
    private static QuickStartItemsFragment quickStart(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            QuickStartItemsFragment found = fragment instanceof QuickStartItemsFragment ? (QuickStartItemsFragment) fragment
                    : quickStart(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
