/*
 * Runs PresentationKitUpdater.updateKit on kits built in memory from one to three documents. Each
 * document pairs an asset status (up to date, out of date, retired) with a download status
 * (completed, in progress, error). Every test follows the same order: build a kit with a mocked
 * DownloadHelper, save each document through DownloadedItemsFacade, attach and save the kit
 * through the shared PresentationKitFacade, then run the updater with a mocked TaskStatusListener.
 * The assertions check three outcomes: whether the kit reports it is updating, how many assets
 * remain, and the download state of any out-of-date asset left. setUp prepares the database-backed
 * facade and the context that every test uses.
 */
package com.galladex.android.apps.mobile;

import android.content.Context;

import com.galladex.android.apps.mobile.core.PresentationKitUpdater;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Document.AssetStatus;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.Owner;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.testutils.PresentationKitFacadeTestCaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import static org.mockito.Mockito.mock;

/**
 * Extends SavoTest, from which getContext() is inherited; that context feeds the database helper
 * and every facade call below.
 */
public class PresentationKitUpdaterTest extends SavoTest {

    /**
     * Facade bound to the DAO session built by PresentationKitFacadeTestCaseHelper. Each test
     * hands it to its kit and uses it to save the kit before updating.
     */
    private PresentationKitFacade presentationKitFacade;

    /**
     * Context taken from getContext() once in setUp. Some tests pass getContext() directly
     * instead, which reads from the same source.
     */
    private Context ctx;

    @Override
    protected void setUp() throws Exception {
        // The base setup runs before anything here calls getContext().
        super.setUp();
        // The null checks make setup lazy: the facade and its DAO session are built only when this
        // instance has none yet, so a repeated setUp on the same instance reuses them.
        if (presentationKitFacade == null) {
            PresentationKitFacadeTestCaseHelper helper = new PresentationKitFacadeTestCaseHelper(
                    getContext());
            presentationKitFacade = new PresentationKitFacade();
            // Binds the facade to the DAO session the helper built from the test context; every
            // kit saved in the tests goes through this facade.
            presentationKitFacade.setSessionDao(helper.getDaoSession());
        }
        if (ctx == null) {
            ctx = getContext();
        }
    }

    @Override
    protected void tearDown() throws Exception {
        // Only delegates to the base class; nothing saved during a test is removed here.
        super.tearDown();
    }

    /**
     * Update Kit first time where one asset is out of date and there are no
     * queued or in progress items
     */
    public void testUpdateKitIfAssetIsOutOfDate() {
        // Kit with one out-of-date asset whose earlier download completed; the test expects the
        // updater to start a new download for it.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        // A random UniqueId gives each test's kit its own identifier, so no two tests save a kit
        // under the same id.
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        // The Mockito mock does nothing on void calls and returns default values, so no real
        // transfer begins. Any STARTING or INPROGRESS status checked below must therefore come
        // from the updater's own handling of the document, not from a running download.
        kit.setDownloadHelper(mock(DownloadHelper.class));

        // Documents are stored as downloaded items before the kit itself is saved, the same order
        // every test in this class uses.
        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        downloadedItemsFacade.saveOrUpdateDownloadedItem(ctx, document);
        kit.Assets.add(document);

        // The kit gets the shared facade before it is saved and updated, so both steps use the
        // same DAO session.
        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater kitUpdater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) kitUpdater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // An out-of-date asset is what makes the kit report updating here; the up-to-date test
        // uses the same setup and expects false.
        assertEquals(true, updatedKit.isUpdating());
        // No asset is retired, so the count stays at one.
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        // This loop is the same in every test. Any out-of-date asset left must have a download
        // STARTING or INPROGRESS, and every other asset left must not be retired, so retired
        // assets must have been dropped.
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is up to date and there are no
     * queued or in progress items
     */
    public void testUpdateKitIfAssetIsUpToDate() {
        // Same setup as the previous test, but the single asset is already up to date.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater kitUpdater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) kitUpdater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // With nothing out of date there is no download to start, and the test expects the kit not
        // to be updating.
        assertEquals(false, updatedKit.isUpdating());
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        // Only the else branch can run here: the single asset is up to date, so the check reduces
        // to it not being retired.
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is retired and it has a download
     * status of inprogress
     */
    public void testUpdateKitIfAssetIsRetiredAndDownloadIsInProgress() {
        // One retired asset whose download is still in progress.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        // For this asset status getDocument also sets Status to "Retire".
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_RETIRED,
                DownloadProgressStatus.INPROGRESS);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // A retired asset does not make the kit update, even with its download in progress.
        assertEquals(false, updatedKit.isUpdating());
        // Worked count: kit.Assets holds 1 asset and the retired one is dropped, so 1 - 1 = 0 are
        // expected. kit.Assets is read after the call, so this holds only if updateKit leaves the
        // original list at its size.
        assertEquals(kit.Assets.size() - 1, updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        // With no assets left, the loop body never runs.
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is out of date and it has a download
     * status of inprogress
     */
    public void testUpdateKitIfAssetIsOutOfDateAndDownloadIsInProgress() {
        // An out-of-date asset whose download is already in progress.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.INPROGRESS);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // The kit reports updating. The loop accepts the asset staying INPROGRESS or being
        // restarted as STARTING.
        assertEquals(true, updatedKit.isUpdating());
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is up to date and it has a download
     * status of inprogress
     */
    public void testUpdateKitIfAssetIsUpToDateAndDownloadIsInProgress() {
        // An up-to-date asset whose download is still in progress.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.INPROGRESS);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // A download in progress on an up-to-date asset does not make the kit report updating.
        // Across these tests, only an out-of-date asset leads to true.
        assertEquals(false, updatedKit.isUpdating());
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is retired and it has a download
     * status of an error
     */
    public void testUpdateKitIfAssetIsRetiredAndDownloadError() {
        // A retired asset whose last download ended in ERROR.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_RETIRED, DownloadProgressStatus.ERROR);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        assertEquals(false, updatedKit.isUpdating());
        // As in the retired in-progress case, 1 asset minus the retired one leaves 0, so a failed
        // download does not keep a retired asset in the kit.
        assertEquals(kit.Assets.size() - 1, updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is out of date and it has a
     * download status of an error
     */
    public void testUpdateKitIfAssetIsOutOfDateAndDownloadError() {
        // An out-of-date asset whose last download ended in ERROR.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.ERROR);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // A previous ERROR does not block a new attempt. The kit is updating, and the loop
        // requires the asset to be STARTING or INPROGRESS, so it cannot stay at ERROR.
        assertEquals(true, updatedKit.isUpdating());
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is up to date and it has a download
     * status of an error
     */
    public void testUpdateKitIfAssetIsUpToDateAndDownloadError() {
        // An up-to-date asset whose last download ended in ERROR.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.ERROR);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater updater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) updater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // The ERROR status on an up-to-date asset does not count as a pending update, so the kit
        // is expected not to be updating.
        assertEquals(false, updatedKit.isUpdating());
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is up to date and one is out of
     * date and there are no queued or in progress items
     */
    public void testUpdateKitIfAssetIsUpToDateAndOutOfDate() {
        // Two assets, with ids 1 and 2 and different owner names and emails: one up to date, one
        // out of date, both with completed downloads.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        // Id 2 differs from the first document's id 1, so the two stored items can be told apart.
        Document outOfDateDocument = getDocument(2, "Name 2", "name2@test.com",
                AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        downloadedItemsFacade.saveOrUpdateDownloadedItem(getContext(),
                outOfDateDocument);
        kit.Assets.add(outOfDateDocument);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater kitUpdater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) kitUpdater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));
        // One out-of-date asset among two is enough for the kit to report updating.
        assertEquals(true, updatedKit.isUpdating());
        // Neither asset is retired, so both remain and 2 are expected.
        assertEquals(kit.Assets.size(), updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        // Both branches run here: the out-of-date asset must have a started download, and the
        // up-to-date one passes the not-retired check.
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Update Kit first time where one asset is up to date, one is out of date
     * and one is retired and there are no queued or in progress items
     */
    public void testUpdateKitIfAssetIsUpToDateAndOutOfDateAndRetired() {
        // Three assets with ids 1, 2 and 3, one for each asset status, all with completed
        // downloads.
        PresentationKit kit = new PresentationKit();

        kit.Name = "Test";
        kit.UniqueId = UUID.randomUUID().toString();
        kit.CreatedDate = new Date();
        kit.setDownloadHelper(mock(DownloadHelper.class));

        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        kit.Assets = new ArrayList<Document>();
        Document document = getDocument(1, "Name 1", "name1@test.com",
                AssetStatus.ASSET_STATUS_UP_TO_DATE,
                DownloadProgressStatus.COMPLETED);

        downloadedItemsFacade
                .saveOrUpdateDownloadedItem(getContext(), document);
        kit.Assets.add(document);

        Document outOfDateDocument = getDocument(2, "Name 2", "name2@test.com",
                AssetStatus.ASSET_STATUS_OUT_OF_DATE,
                DownloadProgressStatus.COMPLETED);
        downloadedItemsFacade.saveOrUpdateDownloadedItem(getContext(),
                outOfDateDocument);
        kit.Assets.add(outOfDateDocument);

        // The retired document still has a COMPLETED download, so its removal depends on the asset
        // status alone.
        Document retiredDocument = getDocument(3, "Name 3", "name3@test.com",
                AssetStatus.ASSET_STATUS_RETIRED,
                DownloadProgressStatus.COMPLETED);
        downloadedItemsFacade.saveOrUpdateDownloadedItem(getContext(),
                retiredDocument);
        kit.Assets.add(retiredDocument);

        kit.setPresentationKitFacade(presentationKitFacade);
        presentationKitFacade.addOrUpdatePresentationKit(ctx, kit);

        PresentationKitUpdater kitUpdater = new PresentationKitUpdater();
        PresentationKit updatedKit = (PresentationKit) kitUpdater.updateKit(ctx, kit,
                mock(TaskStatusListener.class));

        // Retiring one asset does not cancel the update started by the out-of-date one.
        assertEquals(true, updatedKit.isUpdating());
        // Worked count: kit.Assets holds 3 assets and the retired one is dropped, so 3 - 1 = 2 are
        // expected in the updated kit.
        assertEquals(kit.Assets.size() - 1, updatedKit.Assets.size());
        assertEquals(true, updatedKit.getUpdatedDate() != null);
        // Of the 2 that remain, the out-of-date one is checked for STARTING or INPROGRESS and the
        // up-to-date one for not being retired.
        for (Document doc : updatedKit.Assets) {
            if (doc.getAssetStatus() == AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                assertEquals(true, doc.getDownloadStatus() == DownloadProgressStatus.STARTING
                        || doc.getDownloadStatus() == DownloadProgressStatus.INPROGRESS);
            } else {
                assertEquals(true,
                        doc.getAssetStatus() != AssetStatus.ASSET_STATUS_RETIRED);
            }
        }
    }

    /**
     * Builds a document with fixed metadata. Only the id, the owner's display name and email, the
     * asset status and the download status come from the caller, and the tests vary only these.
     */
    private Document getDocument(int id, String displayName, String email,
                                 AssetStatus assetStatus, DownloadProgressStatus downloadStatus) {

        Document doc = new Document();
        Owner owner = new Owner();
        owner.DisplayName = displayName;
        owner.Email = email;
        // Every document shares this owner id; only the display name and email differ.
        owner.Id = 31425025;

        doc.Owner = owner;
        doc.Id = id;
        doc.Title = "abc";
        doc.ModifiedDate = new Date();
        doc.LastViewedDate = new Date();
        doc.AverageRating = 0;
        doc.RatedBy = 0;
        doc.Rating = 0;
        // A new Library with no fields set, so the document's Library is never null.
        doc.Library = new Library();
        doc.UrlToView = "https://www.docs-portal.example/QA/Document/Document.aspx?id=32578451&view=";
        doc.CommentCount = 0;
        doc.Description = "abc";
        doc.DocType = "pptx";
        doc.Html5PreviewAvailable = false;
        // Previews stay null and Html5PreviewAvailable is false, so no preview data comes with the
        // document.
        doc.Previews = null;
        doc.FileSize = 34594;
        // The Status text follows the asset status: "Retire" for retired, and "Active" for both up
        // to date and out of date, keeping the two fields consistent.
        if (assetStatus == AssetStatus.ASSET_STATUS_RETIRED) {
            doc.Status = "Retire";
        } else {
            doc.Status = "Active";
        }

        // Both statuses are set through setters rather than field assignment, after all the plain
        // fields are filled in.
        doc.setDownloadStatus(downloadStatus);

        doc.setAssetStatus(assetStatus);

        return doc;
    }

}
