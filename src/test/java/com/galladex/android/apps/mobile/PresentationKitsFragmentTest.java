/*
 * Tests CheckForUpdatedVersionTask by building Document fixtures, handing them to the task, and
 * blocking the test thread on a one-shot latch until the task's listener reports onSuccess or
 * onFailure. Each test sets its listener before calling execute(), and every callback counts the
 * shared latch down so that await() can return. getDocument gives every fixture the same owner and
 * field values, so only the id and the URL built from it vary. The first and third tests treat
 * onSuccess as a failure, while the second accepts either callback but checks the returned list
 * when it succeeds.
 */
package com.galladex.android.apps.mobile;

import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.network.CheckForUpdatedVersionTask;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.Owner;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

import org.junit.runner.RunWith;
import android.test.JUnit3RobolectricRunner;

@RunWith(JUnit3RobolectricRunner.class)
public class PresentationKitsFragmentTest extends SavoTest {

    /**
     * Shared between setUp and the listener callbacks. Its count of one means the first callback
     * releases await(), and any later countDown has no effect.
     */
    private CountDownLatch signal;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Recreated before every test because a CountDownLatch cannot be reset, and a latch
        // already at zero would let await() return at once.
        signal = new CountDownLatch(1);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Two fixture documents that were not saved locally beforehand; the test expects the check to
     * end in onFailure with a non-null error.
     */
    public void testUpdateAvailableForActiveAssetsError() throws InterruptedException {
        final Document doc1 = getDocument(32222111);
        final Document doc2 = getDocument(33332222);
        final ArrayList<Document> assets = new ArrayList<>();
        assets.add(doc1);
        assets.add(doc2);

        CheckForUpdatedVersionTask checkForUpdatedVersionTask = new CheckForUpdatedVersionTask(assets);
        checkForUpdatedVersionTask.setTaskListener(new CheckForUpdatedVersionTask.UpdateVersionTaskListener() {
            @Override
            public void onSuccess(ArrayList<Document> assetsRetired) {
                // Forces a failure whenever the success path is reached.
                Assert.assertTrue(false);
                signal.countDown();
            }

            @Override
            public void onFailure(SavoError savoError) {
                Assert.assertEquals(true, savoError != null);
                signal.countDown();
            }

        });
        checkForUpdatedVersionTask.execute();
        // Waits with no timeout, so the test returns only after one of the callbacks has counted
        // down.
        signal.await();
    }

    /**
     * Saves one document before the check. On success, every returned document must be marked
     * retired in both the Status string and the AssetStatus enum.
     */
    public void testUpdateAvailableForRetiredAsset() throws InterruptedException {
        final Document docActive = getDocument(642858); // Default state is active
        DownloadedItemsFacade facade = new DownloadedItemsFacade();
        // Stored through the facade with the test context before the task starts, so the task runs
        // against an existing downloaded item.
        facade.saveOrUpdateDownloadedItem(getContext(), docActive);

        final ArrayList<Document> assets = new ArrayList<>();
        assets.add(docActive);
        CheckForUpdatedVersionTask checkForUpdatedVersionTask = new CheckForUpdatedVersionTask(assets);
        checkForUpdatedVersionTask.setTaskListener(new CheckForUpdatedVersionTask.UpdateVersionTaskListener() {
            @Override
            public void onSuccess(ArrayList<Document> assetsRetired) {
                // With one input document, exactly one retired document must come back.
                Assert.assertEquals(assets.size(), assetsRetired.size());
                for (Document asset : assetsRetired) {
                    Assert.assertNotNull(asset.ModifiedDate);
                    Assert.assertEquals(asset.Status, Document.ASSET_STATUS_RETIRED);
                    Assert.assertEquals(asset.getAssetStatus(), Document.AssetStatus.ASSET_STATUS_RETIRED);
                }
                signal.countDown();
            }

            @Override
            public void onFailure(SavoError savoError) {
                // A non-null error is also accepted, so this test does not require the success
                // path.
                Assert.assertEquals(true, savoError != null);
                signal.countDown();
            }
        });
        checkForUpdatedVersionTask.execute();
        signal.await();
    }

    /**
     * Ten fixtures, where doc2 and doc5 share id 31169155, so the list holds a duplicate id. The
     * task is cancelled right after it starts, and onFailure is expected.
     */
    public void testToCancelCheckForUpdateVersionTask() throws InterruptedException {
        final Document doc1 = getDocument(32578451);
        final Document doc2 = getDocument(31169155);
        final Document doc3 = getDocument(642858);
        final Document doc4 = getDocument(37709779);
        final Document doc5 = getDocument(31169155);
        final Document doc6 = getDocument(34209825);
        final Document doc7 = getDocument(33963856);
        final Document doc8 = getDocument(5368300);
        final Document doc9 = getDocument(32172530);
        final Document doc10 = getDocument(28059413);

        final ArrayList<Document> assets = new ArrayList<>();
        assets.add(doc1);
        assets.add(doc2);
        assets.add(doc3);
        assets.add(doc4);
        assets.add(doc5);
        assets.add(doc6);
        assets.add(doc7);
        assets.add(doc8);
        assets.add(doc9);
        assets.add(doc10);

        CheckForUpdatedVersionTask checkForUpdatedVersionTask = new CheckForUpdatedVersionTask(assets);
        checkForUpdatedVersionTask.setTaskListener(new CheckForUpdatedVersionTask.UpdateVersionTaskListener() {
            @Override
            public void onSuccess(ArrayList<Document> assetsRetired) {
                Assert.assertTrue(false);
                signal.countDown();
            }

            @Override
            public void onFailure(SavoError savoError) {
                Assert.assertEquals(true, savoError != null);
                signal.countDown();
            }

        });
        checkForUpdatedVersionTask.execute();
        // Called directly after execute(). If cancellation leads to neither callback, the await
        // below never returns.
        checkForUpdatedVersionTask.cancelTasks();

        signal.await();
    }

    /**
     * Builds a fully populated fixture in which only the id varies. For example,
     * getDocument(642858) yields Id 642858 and a UrlToView ending in "id=642858&view=".
     */
    private Document getDocument(int documentId) {
        Document doc = new Document();
        Owner own = new Owner();
        own.DisplayName = "Test doc";
        own.Email = "user@test.com";
        own.Id = 31425025;
        doc.Owner = own;
        doc.Id = documentId;
        doc.Title = "abc";
        doc.ModifiedDate = new Date();
        doc.LastViewedDate = new Date();
        doc.AverageRating = 0;
        doc.RatedBy = 0;
        doc.Rating = 0;
        doc.Library = new Library();
        // %s formats the int id in decimal into the query string.
        doc.UrlToView = String.format("https://www.docs-portal.example/QA/Document/Document.aspx?id=%s&view=", documentId);
        doc.CommentCount = 0;
        doc.Description = "abc";
        doc.DocType = "pptx";
        doc.Html5PreviewAvailable = false;
        doc.Previews = null;
        doc.FileSize = 34594;
        // Starts every fixture as "Active" with a completed download and an unknown asset status,
        // so a retired result can only come from the task.
        doc.Status = "Active";
        doc.setDownloadStatus(DownloadProgressStatus.COMPLETED);
        doc.setAssetStatus(Document.AssetStatus.ASSET_STATUS_UNKNOWN);
        return doc;
    }
}
