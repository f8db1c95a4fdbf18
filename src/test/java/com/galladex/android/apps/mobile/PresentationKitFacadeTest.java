/*
 * Robolectric-run tests of PresentationKitFacade. Data is written directly through
 * PresentationKitFacadeTestCaseHelper, so each test exercises one facade read, save or delete.
 * setUp creates the helper when the field is null and gives its DaoSession to a new facade. Each
 * test builds kits, documents or recommended kits with the helper, stores them, calls one facade
 * method with the test Context, and checks the returned object, list size or boolean. For absent
 * items a fresh random UUID is used, which no stored row can share. tearDown deletes every
 * presentation kit through the helper so that list sizes in later tests are not inflated.
 */
package com.galladex.android.apps.mobile;

import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.testutils.PresentationKitFacadeTestCaseHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.runner.RunWith;
import android.test.JUnit3RobolectricRunner;

@RunWith(JUnit3RobolectricRunner.class)
public class PresentationKitFacadeTest extends SavoTest{


    private SQLiteDatabase sqLiteDatabase = null;
    private DaoSession sDaoSession;
    private DaoMaster sDaoMaster;
    /**
     * The helper supplies the DaoSession the facade is given, so direct helper writes and facade
     * reads use the same session.
     */
    private PresentationKitFacadeTestCaseHelper facadeTestCaseHelper = null;
    private PresentationKitFacade presentationKitFacade = null;


    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (facadeTestCaseHelper == null) {
            facadeTestCaseHelper = new PresentationKitFacadeTestCaseHelper(getContext());
        }

        if (presentationKitFacade == null) {
            presentationKitFacade = new PresentationKitFacade();
            // The facade must have its session before any of its methods are called, and every
            // test calls it only after setUp.
            presentationKitFacade.setSessionDao(facadeTestCaseHelper.getDaoSession());
        }
    }

    public void testLocalKitCreation() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        // The kit is saved through the facade and read back through the helper by unique id; a
        // non-null result shows it was stored under that id.
        presentationKitFacade.addOrUpdatePresentationKit(getContext(), presentationKit);
        PresentationKit daoPresentationKit = facadeTestCaseHelper.getPresentationKitWithId(presentationKit.getUniqueId());
        assertNotNull(daoPresentationKit);
    }

    public void testDeleteLocalKitIfExists() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        // The kit is inserted by the helper rather than the facade, so only the delete path is
        // under test; true means the facade found and removed it.
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        boolean result = presentationKitFacade.deletePresentationKit(getContext(), presentationKit.getUniqueId());
        assertTrue(result);
    }

    public void testDeleteLocalKitIfNotExists() {
        // A freshly generated UUID cannot match any stored kit, so false is expected rather than
        // an exception.
        String kitUniqueId = UUID.randomUUID().toString();
        boolean result = presentationKitFacade.deletePresentationKit(getContext(), kitUniqueId);
        assertFalse(result);
    }

    public void testGetPresentationKitIfKitExists() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        // A second helper on the same Context stores the kit; the facade is still expected to find
        // it, so both must reach the same stored data.
        PresentationKitFacadeTestCaseHelper facadeTestCaseHelper = new PresentationKitFacadeTestCaseHelper(getContext());
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        // The return value is cast to PresentationKit; its unique id must come back unchanged.
        PresentationKit dbPresentationKit = (PresentationKit) presentationKitFacade.getPresentationKit(getContext(), presentationKit.getUniqueId());
        assertNotNull(dbPresentationKit);
        assertEquals(presentationKit.getUniqueId(), dbPresentationKit.getUniqueId());
    }

    public void testGetPresentationKitIfKitNotExists() {
        String kitUniqueId = UUID.randomUUID().toString();
        PresentationKit dbPresentationKit = (PresentationKit) presentationKitFacade.getPresentationKit(getContext(), kitUniqueId);
        assertNull(dbPresentationKit);
    }

    public void testGetAllPresentationKitsIfKitsExists() {
        PresentationKit presentationKit1 = facadeTestCaseHelper.createPresentationKit();
        PresentationKit presentationKit2 = facadeTestCaseHelper.createPresentationKit();
        PresentationKitFacadeTestCaseHelper facadeTestCaseHelper = new PresentationKitFacadeTestCaseHelper(getContext());
        ArrayList<PresentationKit> presentationKits = new ArrayList<>();
        presentationKits.add(presentationKit1);
        presentationKits.add(presentationKit2);
        facadeTestCaseHelper.insertOrUpdatePresentationKits(presentationKits);
        // Two kits are inserted, so 2 is expected. This holds only if no other kits are stored,
        // which tearDown ensures.
        int kitCount = presentationKits.size();
        ArrayList<AssetKit> dbPresentationKits = presentationKitFacade.getPresentationKits(getContext());
        assertNotNull(dbPresentationKits);
        assertEquals(kitCount, dbPresentationKits.size());

    }

    public void testGetAllPresentationKitsIfKitsNotExists() {
        // Kits are cleared first so the empty case does not depend on earlier state; an empty
        // list, not null, is expected.
        facadeTestCaseHelper.deleteAllPresentationkits();
        ArrayList<AssetKit> dbPresentationKits = presentationKitFacade.getPresentationKits(getContext());
        assertNotNull(dbPresentationKits);
        assertEquals(0, dbPresentationKits.size());
    }

    public void testDeleteAssetFromLocalPresentationKitIfExists() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        Document document = facadeTestCaseHelper.createDocument();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        // The document is linked by the kit's unique id, and the delete below is keyed by that id
        // plus the document's getId.
        facadeTestCaseHelper.addDocumentToKit(presentationKit.getUniqueId(), document);
        boolean isRemoved = presentationKitFacade.deleteAssetFromLocalPresentationKit(getContext(), presentationKit.getUniqueId(), document.getId());
        assertTrue(isRemoved);

    }

    public void testDeleteAssetFromLocalPresentationKitIfNotExists() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        // A random document id is not in the kit, so the delete is expected to report false.
        String documentId = UUID.randomUUID().toString();
        boolean isRemoved = presentationKitFacade.deleteAssetFromLocalPresentationKit(getContext(), presentationKit.getUniqueId(), documentId);
        assertFalse(isRemoved);
    }

    public void testDeleteAssetFromAllLocalPresentationKitsIfExists() {
        PresentationKit presentationKit1 = facadeTestCaseHelper.createPresentationKit();
        PresentationKit presentationKit2 = facadeTestCaseHelper.createPresentationKit();
        Document document = facadeTestCaseHelper.createDocument();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit1);
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit2);
        facadeTestCaseHelper.addDocumentToKit(presentationKit1.getUniqueId(), document);
        // The same document is linked into two kits; the facade is expected to return true.
        // Whether both links are gone is not checked.
        facadeTestCaseHelper.addDocumentToKit(presentationKit2.getUniqueId(), document);
        boolean isRemoved = presentationKitFacade.deleteAssetFromAllLocalPresentationKits(getContext(), document.getId());
        assertTrue(isRemoved);
    }

    public void testDeleteAssetFromAllLocalPresentationKitsIfNotExists() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        String documentId = UUID.randomUUID().toString();
        boolean isRemoved = presentationKitFacade.deleteAssetFromAllLocalPresentationKits(getContext(), documentId);
        assertFalse(isRemoved);
    }

    public void testGetAssetsInLocalKit() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        Document document1 = facadeTestCaseHelper.createDocument();
        Document document2 = facadeTestCaseHelper.createDocument();
        Document document3 = facadeTestCaseHelper.createDocument();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        facadeTestCaseHelper.addDocumentToKit(presentationKit.getUniqueId(), document1);
        facadeTestCaseHelper.addDocumentToKit(presentationKit.getUniqueId(), document2);
        facadeTestCaseHelper.addDocumentToKit(presentationKit.getUniqueId(), document3);
        // Three distinct documents are linked to one kit, so three assets are expected.
        ArrayList<Document> assets = presentationKitFacade.getAssetsInLocalKit(getContext(), presentationKit.getUniqueId());
        assertNotNull(assets);
        assertEquals(assets.size(), 3);
    }

    public void testGetAllLocalPresentationKits() {
        PresentationKit presentationKit = facadeTestCaseHelper.createPresentationKit();
        RecommendedKit recommendedKit = facadeTestCaseHelper.createRecommendedKit();
        facadeTestCaseHelper.insertOrUpdatePresentationKit(presentationKit);
        // A recommended kit is stored beside the presentation kit. The expected size of 1 means
        // getAllLocalPresentationKits leaves recommended kits out.
        facadeTestCaseHelper.insertOrUpdateRecommendedKit(recommendedKit);
        ArrayList<PresentationKit> dbPresentationKits = presentationKitFacade.getAllLocalPresentationKits(getContext());
        assertNotNull(dbPresentationKits);
        assertEquals(dbPresentationKits.size(), 1);
    }
    public void testGetAllLocalPresentationKitsIfNotExists() {
        RecommendedKit recommendedKit = facadeTestCaseHelper.createRecommendedKit();
        // With only a recommended kit stored, an empty, non-null list is expected.
        facadeTestCaseHelper.insertOrUpdateRecommendedKit(recommendedKit);
        ArrayList<PresentationKit> dbPresentationKits = presentationKitFacade.getAllLocalPresentationKits(getContext());
        assertNotNull(dbPresentationKits);
        assertEquals(dbPresentationKits.size(), 0);
    }


    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Every presentation kit stored during the test is removed so the size assertions in later
        // tests start from none.
        facadeTestCaseHelper.deleteAllPresentationkits();
    }


}
