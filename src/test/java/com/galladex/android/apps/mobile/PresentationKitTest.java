/*
 * Unit tests for PresentationKit, run under a Robolectric JUnit 3 runner, covering adding and
 * deleting assets, membership lookup, counting out-of-date assets and detecting updates in
 * progress. Each test builds a fresh kit with getKit, which gives it a random UniqueId, an empty
 * Assets list and a mocked DownloadHelper, then builds Document fixtures with one of the two
 * getDocument helpers. The add and delete tests first inject Mockito mocks of the kit and
 * downloaded-item facades through the kit's setters, then call addToKit or deleteFromKit and read
 * getAssetCount. The lookup and status tests skip the facades and put documents straight into
 * kit.Assets before querying the kit.
 */
package com.galladex.android.apps.mobile;

import android.test.mock.MockContext;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.Owner;
import com.galladex.android.apps.mobile.model.PresentationKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import junit.framework.Assert;

import org.junit.runner.RunWith;
import android.test.JUnit3RobolectricRunner;

import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(JUnit3RobolectricRunner.class)
public class PresentationKitTest extends SavoTest {

    // **************************** public ******************************* //

    @Override
    protected void setUp() throws Exception {
        // Only delegates to SavoTest, so any shared fixture setup lives in the base class.
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * An asset whose download has COMPLETED, added to an empty kit, should leave exactly one
     * asset.
     */
    public void testAddToKitDownloadedAsset(){
        PresentationKit kit = getKit();

        PresentationKitFacade presentationKitFacade = mock(PresentationKitFacade.class);
        // Consecutive stubbing: the first matching addOrUpdatePresentationKit call does nothing
        // and any later matching call throws a RuntimeException.
        doNothing()
                .doThrow(new RuntimeException())
                .when(presentationKitFacade)
                .addOrUpdatePresentationKit(new MockContext(), kit);

        // The mock must be injected before addToKit runs, so the kit uses it instead of any facade
        // it would otherwise use.
        kit.setPresentationKitFacade(presentationKitFacade);

        //Asset
        Document assetToAdd = getDocument();
        // DownloadStatus is set as a public field here, while the five-argument getDocument helper
        // uses setDownloadStatus instead.
        assetToAdd.DownloadStatus = DownloadProgressStatus.COMPLETED;

        //Downloaded Item Facade
        DownloadedItemsFacade downloadedItemsFacade = mock(DownloadedItemsFacade.class);
        // Stubbed to report a successful save for this asset, keeping the add path on its success
        // branch.
        when(downloadedItemsFacade.saveOrUpdateDownloadedItem(new MockContext(), assetToAdd)).thenReturn(true);
        kit.setDownloadedItemsFacade(downloadedItemsFacade);

        //Testing Add
        kit.addToKit(assetToAdd,new MockContext());
        // The kit from getKit starts with an empty Assets list, so 1 means exactly this asset was
        // added.
        Assert.assertEquals(1, kit.getAssetCount());
    }

    /**
     * Same as the downloaded case but with status NONE; the count is still expected to be 1, so
     * the asset is added whether or not it has been downloaded.
     */
    public void testAddToKitNonDownloadedAsset(){
        PresentationKit kit = getKit();

        PresentationKitFacade presentationKitFacade = mock(PresentationKitFacade.class);
        doNothing()
                .doThrow(new RuntimeException())
                .when(presentationKitFacade)
                .addOrUpdatePresentationKit(new MockContext(), kit);

        kit.setPresentationKitFacade(presentationKitFacade);

        //Asset
        Document assetToAdd = getDocument();
        assetToAdd.DownloadStatus = DownloadProgressStatus.NONE;

        //Downloaded Item Facade
        DownloadedItemsFacade downloadedItemsFacade = mock(DownloadedItemsFacade.class);
        when(downloadedItemsFacade.saveOrUpdateDownloadedItem(new MockContext(), assetToAdd)).thenReturn(true);
        kit.setDownloadedItemsFacade(downloadedItemsFacade);

        //Testing Add
        kit.addToKit(assetToAdd, new MockContext());
        Assert.assertEquals(1, kit.getAssetCount());
    }

    /**
     * Same add path, but the asset also carries an assetKitId, as an asset coming from another kit
     * would.
     */
    public void testAddTokitFromDownloadedRecommendedKit(){
        PresentationKit kit = getKit();

        PresentationKitFacade presentationKitFacade = mock(PresentationKitFacade.class);
        doNothing()
                .doThrow(new RuntimeException())
                .when(presentationKitFacade)
                .addOrUpdatePresentationKit(new MockContext(), kit);

        kit.setPresentationKitFacade(presentationKitFacade);

        //Asset
        Document assetToAdd = getDocument();
        assetToAdd.DownloadStatus = DownloadProgressStatus.COMPLETED;
        // A fixed kit id string, different from this kit's random UniqueId, so the asset refers to
        // some other kit.
        assetToAdd.assetKitId = "84b25a6a-95e3-43eb-b276-56c5bfc25642";

        //Downloaded Item Facade
        DownloadedItemsFacade downloadedItemsFacade = mock(DownloadedItemsFacade.class);
        when(downloadedItemsFacade.saveOrUpdateDownloadedItem(new MockContext(), assetToAdd)).thenReturn(true);
        kit.setDownloadedItemsFacade(downloadedItemsFacade);

        //Testing Add
        kit.addToKit(assetToAdd, new MockContext());
        // The foreign kit id must not stop the add: one asset is still expected.
        Assert.assertEquals(1, kit.getAssetCount());
    }

    /**
     * Adds one asset and then deletes the same object, expecting the count to drop by one.
     */
    public void testDeleteAssetFromKitIfPresent(){
        PresentationKit kit = getKit();
        Document assetToDelete = getDocument();

        assetToDelete.DownloadStatus = DownloadProgressStatus.COMPLETED;

        PresentationKitFacade presentationKitFacade = mock(PresentationKitFacade.class);
        // Stubbed with this kit's UniqueId and the asset's id, so a matching delete in storage
        // reports success.
        when(presentationKitFacade.deleteAssetFromKit(new MockContext(), kit.UniqueId, assetToDelete.getId())).thenReturn(true);
        kit.setPresentationKitFacade(presentationKitFacade);

        //Downloaded Item Facade
        DownloadedItemsFacade downloadedItemsFacade = mock(DownloadedItemsFacade.class);
        when(downloadedItemsFacade.saveOrUpdateDownloadedItem(new MockContext(), assetToDelete)).thenReturn(true);
        kit.setDownloadedItemsFacade(downloadedItemsFacade);

        kit.addToKit(assetToDelete, new MockContext());
        // The count is captured after the add, so the assertion does not depend on how many assets
        // the fixture started with.
        int noOfAsset = kit.getAssetCount();
        kit.deleteFromKit(assetToDelete, new MockContext());
        Assert.assertEquals(noOfAsset - 1, kit.getAssetCount());
    }

    /**
     * Deleting a document that was never added should leave the count unchanged.
     */
    public void testDeleteAssetFromKitIfNotPresent(){
        PresentationKit kit = getKit();
        Document assetToDelete = getDocument();

        assetToDelete.DownloadStatus = DownloadProgressStatus.COMPLETED;

        PresentationKitFacade presentationKitFacade = mock(PresentationKitFacade.class);
        when(presentationKitFacade.deleteAssetFromKit(new MockContext(), kit.UniqueId, assetToDelete.getId())).thenReturn(true);
        kit.setPresentationKitFacade(presentationKitFacade);

        //Downloaded Item Facade
        DownloadedItemsFacade downloadedItemsFacade = mock(DownloadedItemsFacade.class);
        when(downloadedItemsFacade.saveOrUpdateDownloadedItem(new MockContext(), assetToDelete)).thenReturn(true);
        kit.setDownloadedItemsFacade(downloadedItemsFacade);

        kit.addToKit(assetToDelete, new MockContext());
        int noOfAsset = kit.getAssetCount();
        // A bare Document with only an Id; 35485846 differs from the fixture id 32578451, so the
        // kit cannot find it.
        Document assetNotInList = new Document();
        assetNotInList.Id = 35485846;
        kit.deleteFromKit(assetNotInList, new MockContext());
        Assert.assertEquals(noOfAsset, kit.getAssetCount());
    }

    /**
     * The document goes straight into kit.Assets, bypassing addToKit and its facades, so only the
     * lookup itself is tested.
     */
    public void testIsDocumentPresentInsideKitIfExists() {
        Document document = new Document();
        // A random id keeps this document distinct from the fixed ids used by the getDocument
        // helpers.
        document.Id = new Random().nextInt();
        document.Title = "Test Document";

        PresentationKit kit = getKit();
        kit.Assets.add(document);
        assertTrue(kit.isDocumentPresentInsideKit(document));
    }

    /**
     * The kit's list is empty here, so no document can match.
     */
    public void testIsDocumentPresentInsideKitIfNotExists() {
        Document document = new Document();
        document.Id = new Random().nextInt();
        document.Title = "Test Document";
        PresentationKit kit = getKit();
        assertFalse(kit.isDocumentPresentInsideKit(document));
    }

    /**
     * A null argument must give false rather than throw.
     */
    public void testIsDocumentPresentInsideKitIfNull() {
        PresentationKit kit = getKit();
        assertFalse(kit.isDocumentPresentInsideKit(null));
    }

    /**
     * Two UP_TO_DATE assets give a count of 0.
     */
    public void testGetNumberOfOutOfDateAssetsIfAllAssetsAreUpToDate() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document);

        Document document2 = getDocument(2, "Name 2",
                "name2@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document2);

        assertEquals(0, kit.getNumberOfOutOfDateAssets());
    }

    /**
     * Both assets are OUT_OF_DATE, so both are counted: 2.
     */
    public void testGetNumberOfOutOfDateAssetsIfAllAssetsAreOutToDate() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document);

        Document document2 = getDocument(2, "Name 2",
                "name2@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document2);

        assertEquals(2, kit.getNumberOfOutOfDateAssets());
    }

    /**
     * RETIRED assets are counted as out of date too, so two retired assets give 2.
     */
    public void testGetNumberOfOutOfDateAssetsIfAllAssetsAreRetired() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_RETIRED,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document);

        Document document2 = getDocument(2, "Name 2",
                "name2@test.com", Document.AssetStatus.ASSET_STATUS_RETIRED,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document2);

        assertEquals(2, kit.getNumberOfOutOfDateAssets());
    }

    /**
     * One UP_TO_DATE, one OUT_OF_DATE and one RETIRED: only the last two are counted, giving 2.
     */
    public void testGetNumberOfOutOfDateAssetsIfMixStateOfAssets() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document);

        Document document2 = getDocument(2, "Name 2",
                "name2@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document2);

        Document document3 = getDocument(3, "Name 3",
                "name3@test.com", Document.AssetStatus.ASSET_STATUS_RETIRED,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document3);

        assertEquals(2, kit.getNumberOfOutOfDateAssets());
    }

    /**
     * The tests returning true pair an OUT_OF_DATE asset with an active download state:
     * INPROGRESS, STARTING or CANCELING.
     */
    public void testIsUpdateInProgressIfUpdateIsInProgress() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.INPROGRESS);
        kit.Assets.add(document);

        assertEquals(true, kit.isUpdateInProgress());
    }

    public void testIsUpdateInProgressIfUpdateIsStarting() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.STARTING);
        kit.Assets.add(document);

        assertEquals(true, kit.isUpdateInProgress());
    }

    public void testIsUpdateInProgressIfUpdateIsCanceling() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.CANCELING);
        kit.Assets.add(document);

        assertEquals(true, kit.isUpdateInProgress());
    }

    /**
     * The tests returning false pair an UP_TO_DATE asset with a finished download state:
     * COMPLETED, CANCELED or ERROR.
     */
    public void testIsUpdateInProgressIfUpdateIsCompleted() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);
        kit.Assets.add(document);

        assertEquals(false, kit.isUpdateInProgress());
    }

    public void testIsUpdateInProgressIfUpdateIsCancelled() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.CANCELED);
        kit.Assets.add(document);

        assertEquals(false, kit.isUpdateInProgress());
    }

    public void testIsUpdateInProgressIfUpdateIsCompletedWithError() {
        PresentationKit kit = getKit();

        Document document = getDocument(1, "Name 1",
                "name1@test.com", Document.AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.ERROR);
        kit.Assets.add(document);

        assertEquals(false, kit.isUpdateInProgress());
    }

    /**
     * Builds a fixed fixture document with id 32578451, Active status and no preview data. Every
     * call returns a new object with equal field values, so add and delete tests each use their
     * own instance.
     */
    private Document getDocument() {
        Document document = new Document();
        Owner owner = new Owner();
        owner.DisplayName = "abc";
        owner.Email = "abc.abc@abc";
        owner.Id = 31425025;
        document.Owner = owner;
        document.Id = 32578451;
        document.Title = "abc";
        document.Status = "Active";
        document.ModifiedDate = new Date();
        document.LastViewedDate = new Date();
        document.AverageRating = 0;
        document.RatedBy = 0;
        document.Rating = 0;
        document.Library = new Library();
        document.UrlToView = "https://portal.example/QA/Document/Document.aspx?id=32578451&view=";
        document.CommentCount = 0;
        document.Description = "abc";
        document.DocType = "pptx";
        document.Html5PreviewAvailable = false;
        document.Previews = null;
        document.FileSize = 34594;
        return document;
    }

    /**
     * Builds a document with the given id, owner and asset status. The owner Id and the id inside
     * UrlToView stay fixed whatever id is passed in.
     */
    private Document getDocument(final int id, final String ownerName,
                                 final String ownerEmail,
                                 final Document.AssetStatus assetStatus,
                                 final DownloadProgressStatus downloadStatus) {
        Document document = new Document();
        Owner owner = new Owner();
        owner.DisplayName = ownerName;
        owner.Email = ownerEmail;
        owner.Id = 31425025;
        document.Owner = owner;
        document.Id = id;
        document.Title = "abc";

        document.ModifiedDate = new Date();
        document.LastViewedDate = new Date();
        document.AverageRating = 0;
        document.RatedBy = 0;
        document.Rating = 0;
        document.Library = new Library();
        document.UrlToView = "https://portal.example/QA/Document/Document.aspx?" +
                "id=32578451&view=";
        document.CommentCount = 0;
        document.Description = "abc";
        document.DocType = "pptx";
        document.Html5PreviewAvailable = false;
        document.Previews = null;
        document.FileSize = 34594;

        // Status is kept in step with the asset status: RETIRED maps to the text "Retire" and
        // every other asset status maps to "Active".
        if (assetStatus == Document.AssetStatus.ASSET_STATUS_RETIRED) {
            document.Status = "Retire";
        } else {
            document.Status = "Active";
        }

        // Both statuses are set through setters, unlike the no-argument helper, which leaves them
        // for the caller to assign.
        document.setDownloadStatus(downloadStatus);
        document.setAssetStatus(assetStatus);

        return document;
    }

    /**
     * Creates a new kit for each test, so no test sees assets or mocks left by another.
     */
    private PresentationKit getKit() {
        PresentationKit kit = new PresentationKit();
        kit.Name = "Test";
        // A random UniqueId per kit, which the delete stubs pass on as the kit key.
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();

        // A mocked DownloadHelper keeps the kit's download calls inside the test, with Mockito's
        // default do-nothing behaviour.
        DownloadHelper downloadHelper = mock(DownloadHelper.class);
        kit.setDownloadHelper(downloadHelper);
        
        // Assets gets a new empty list so tests can add to kit.Assets directly and count from
        // zero.
        kit.Assets = new ArrayList<>();
        return kit;
    }
}
