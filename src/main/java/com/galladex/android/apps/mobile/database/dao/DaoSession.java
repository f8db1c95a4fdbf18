/*
 * Builds one database session that owns a DAO for each of seventeen entity tables, all reaching
 * the SQLiteDatabase given to the constructor through this session. The constructor copies each
 * table's DaoConfig from a shared map and gives the copy an identity scope of the requested type.
 * It then wraps each copy in a DAO tied to this session and registers that DAO under its entity
 * class, so the base session can route generic calls by entity type. clear() empties those
 * per-table identity scopes, and the getters hand out the DAO instances built once at
 * construction.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.database.daomodel.AssetComplianceSetting;
import com.galladex.android.apps.mobile.database.daomodel.AssetsInsideRecommededKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedCustDocuments;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedItems;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKitAssets;
import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKits;
import com.galladex.android.apps.mobile.database.daomodel.MMHelperTable;
import com.galladex.android.apps.mobile.database.daomodel.PresentationKits;
import com.galladex.android.apps.mobile.database.daomodel.QuickStartItems;
import com.galladex.android.apps.mobile.database.daomodel.RecommendedAssetKit;
import com.galladex.android.apps.mobile.database.daomodel.SearchHistory;
import com.galladex.android.apps.mobile.database.daomodel.TagsInfo;
import com.galladex.android.apps.mobile.database.daomodel.UserInfo;
import com.galladex.android.apps.mobile.database.daomodel.UserSecurityDetails;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Subclass of greenDAO's AbstractDaoSession whose own state is only the final config and DAO
 * fields below, all set once in the constructor.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's configuration; each carries the identity scope its DAO
     * uses and that clear() later empties. Keep these in step with the DAO fields, the
     * constructor, clear() and the getters.
     */
    private final DaoConfig mMHelperTableDaoConfig;
    private final DaoConfig quickStartItemsDaoConfig;
    private final DaoConfig tagsInfoDaoConfig;
    private final DaoConfig assetsInsideRecommededKitDaoConfig;
    private final DaoConfig recommendedAssetKitDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig userSecurityDetailsDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig assetComplianceSettingDaoConfig;
    private final DaoConfig downloadedAssetsDaoConfig;
    private final DaoConfig downloadedRecommendedKitDaoConfig;
    private final DaoConfig downloadedAssetsInsideRecommendedKitDaoConfig;
    private final DaoConfig downloadedCustDocumentsDaoConfig;
    private final DaoConfig downloadedItemsDaoConfig;
    private final DaoConfig localPresentationKitAssetsDaoConfig;
    private final DaoConfig localPresentationKitsDaoConfig;
    private final DaoConfig presentationKitsDaoConfig;

    /**
     * Built once in the constructor from the matching config above and never replaced, so every
     * caller of a getter shares the same DAO and its cached entities.
     */
    private final MMHelperTableDao mMHelperTableDao;
    private final QuickStartItemsDao quickStartItemsDao;
    private final TagsInfoDao tagsInfoDao;
    private final AssetsInsideRecommededKitDao assetsInsideRecommededKitDao;
    private final RecommendedAssetKitDao recommendedAssetKitDao;
    private final UserInfoDao userInfoDao;
    private final UserSecurityDetailsDao userSecurityDetailsDao;
    private final SearchHistoryDao searchHistoryDao;
    private final AssetComplianceSettingDao assetComplianceSettingDao;
    private final DownloadedAssetsDao downloadedAssetsDao;
    private final DownloadedRecommendedKitDao downloadedRecommendedKitDao;
    private final DownloadedAssetsInsideRecommendedKitDao downloadedAssetsInsideRecommendedKitDao;
    private final DownloadedCustDocumentsDao downloadedCustDocumentsDao;
    private final DownloadedItemsDao downloadedItemsDao;
    private final LocalPresentationKitAssetsDao localPresentationKitAssetsDao;
    private final LocalPresentationKitsDao localPresentationKitsDao;
    private final PresentationKitsDao presentationKitsDao;

    /**
     * Precondition: daoConfigMap must hold an entry for every one of the seventeen DAO classes
     * looked up below. A missing entry makes get return null, and the clone call then throws
     * NullPointerException before the session is usable. The map's own entries are not given a
     * scope here, because each one is cloned first.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps this database handle, and every DAO created below reaches the
        // database through this session.
        super(db);

        // Cloning before initIdentityScope gives this session its own scope of the requested type,
        // so two sessions made from the same map do not share cached entities. The same
        // clone-then-scope pair repeats for every table below.
        mMHelperTableDaoConfig = daoConfigMap.get(MMHelperTableDao.class).clone();
        mMHelperTableDaoConfig.initIdentityScope(type);

        quickStartItemsDaoConfig = daoConfigMap.get(QuickStartItemsDao.class).clone();
        quickStartItemsDaoConfig.initIdentityScope(type);

        tagsInfoDaoConfig = daoConfigMap.get(TagsInfoDao.class).clone();
        tagsInfoDaoConfig.initIdentityScope(type);

        assetsInsideRecommededKitDaoConfig = daoConfigMap.get(AssetsInsideRecommededKitDao.class).clone();
        assetsInsideRecommededKitDaoConfig.initIdentityScope(type);

        recommendedAssetKitDaoConfig = daoConfigMap.get(RecommendedAssetKitDao.class).clone();
        recommendedAssetKitDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        userSecurityDetailsDaoConfig = daoConfigMap.get(UserSecurityDetailsDao.class).clone();
        userSecurityDetailsDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        assetComplianceSettingDaoConfig = daoConfigMap.get(AssetComplianceSettingDao.class).clone();
        assetComplianceSettingDaoConfig.initIdentityScope(type);

        downloadedAssetsDaoConfig = daoConfigMap.get(DownloadedAssetsDao.class).clone();
        downloadedAssetsDaoConfig.initIdentityScope(type);

        downloadedRecommendedKitDaoConfig = daoConfigMap.get(DownloadedRecommendedKitDao.class).clone();
        downloadedRecommendedKitDaoConfig.initIdentityScope(type);

        downloadedAssetsInsideRecommendedKitDaoConfig = daoConfigMap.get(DownloadedAssetsInsideRecommendedKitDao.class).clone();
        downloadedAssetsInsideRecommendedKitDaoConfig.initIdentityScope(type);

        downloadedCustDocumentsDaoConfig = daoConfigMap.get(DownloadedCustDocumentsDao.class).clone();
        downloadedCustDocumentsDaoConfig.initIdentityScope(type);

        downloadedItemsDaoConfig = daoConfigMap.get(DownloadedItemsDao.class).clone();
        downloadedItemsDaoConfig.initIdentityScope(type);

        localPresentationKitAssetsDaoConfig = daoConfigMap.get(LocalPresentationKitAssetsDao.class).clone();
        localPresentationKitAssetsDaoConfig.initIdentityScope(type);

        localPresentationKitsDaoConfig = daoConfigMap.get(LocalPresentationKitsDao.class).clone();
        localPresentationKitsDaoConfig.initIdentityScope(type);

        presentationKitsDaoConfig = daoConfigMap.get(PresentationKitsDao.class).clone();
        presentationKitsDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs are scoped, because each constructor takes
        // its config as it stands; passing this ties each DAO to this session.
        mMHelperTableDao = new MMHelperTableDao(mMHelperTableDaoConfig, this);
        quickStartItemsDao = new QuickStartItemsDao(quickStartItemsDaoConfig, this);
        tagsInfoDao = new TagsInfoDao(tagsInfoDaoConfig, this);
        assetsInsideRecommededKitDao = new AssetsInsideRecommededKitDao(assetsInsideRecommededKitDaoConfig, this);
        recommendedAssetKitDao = new RecommendedAssetKitDao(recommendedAssetKitDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        userSecurityDetailsDao = new UserSecurityDetailsDao(userSecurityDetailsDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        assetComplianceSettingDao = new AssetComplianceSettingDao(assetComplianceSettingDaoConfig, this);
        downloadedAssetsDao = new DownloadedAssetsDao(downloadedAssetsDaoConfig, this);
        downloadedRecommendedKitDao = new DownloadedRecommendedKitDao(downloadedRecommendedKitDaoConfig, this);
        downloadedAssetsInsideRecommendedKitDao = new DownloadedAssetsInsideRecommendedKitDao(downloadedAssetsInsideRecommendedKitDaoConfig, this);
        downloadedCustDocumentsDao = new DownloadedCustDocumentsDao(downloadedCustDocumentsDaoConfig, this);
        downloadedItemsDao = new DownloadedItemsDao(downloadedItemsDaoConfig, this);
        localPresentationKitAssetsDao = new LocalPresentationKitAssetsDao(localPresentationKitAssetsDaoConfig, this);
        localPresentationKitsDao = new LocalPresentationKitsDao(localPresentationKitsDaoConfig, this);
        presentationKitsDao = new PresentationKitsDao(presentationKitsDaoConfig, this);

        // Registration maps each entity class to its DAO, which the AbstractDaoSession base uses
        // for its generic insert, update, delete and load calls. An entity class left out here
        // would not be found by those calls even though its getter still works.
        registerDao(MMHelperTable.class, mMHelperTableDao);
        registerDao(QuickStartItems.class, quickStartItemsDao);
        registerDao(TagsInfo.class, tagsInfoDao);
        registerDao(AssetsInsideRecommededKit.class, assetsInsideRecommededKitDao);
        registerDao(RecommendedAssetKit.class, recommendedAssetKitDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(UserSecurityDetails.class, userSecurityDetailsDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(AssetComplianceSetting.class, assetComplianceSettingDao);
        registerDao(DownloadedAssets.class, downloadedAssetsDao);
        registerDao(DownloadedRecommendedKit.class, downloadedRecommendedKitDao);
        registerDao(DownloadedAssetsInsideRecommendedKit.class, downloadedAssetsInsideRecommendedKitDao);
        registerDao(DownloadedCustDocuments.class, downloadedCustDocumentsDao);
        registerDao(DownloadedItems.class, downloadedItemsDao);
        registerDao(LocalPresentationKitAssets.class, localPresentationKitAssetsDao);
        registerDao(LocalPresentationKits.class, localPresentationKitsDao);
        // Adding a table means adding a config field, a DAO field, a clone-and-scope step, a
        // construction, a registration, a clear() line and a getter, all keyed to the same DAO
        // class.
        registerDao(PresentationKits.class, presentationKitsDao);
    }
    
    /**
     * Empties the identity scope of every table config, so later loads build fresh objects from
     * the database instead of returning previously cached ones. Rows already stored are untouched,
     * and entity objects that callers already hold keep their state. This method must list the
     * same seventeen configs as the constructor.
     */
    public void clear() {
        mMHelperTableDaoConfig.getIdentityScope().clear();
        quickStartItemsDaoConfig.getIdentityScope().clear();
        tagsInfoDaoConfig.getIdentityScope().clear();
        assetsInsideRecommededKitDaoConfig.getIdentityScope().clear();
        recommendedAssetKitDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        userSecurityDetailsDaoConfig.getIdentityScope().clear();
        searchHistoryDaoConfig.getIdentityScope().clear();
        assetComplianceSettingDaoConfig.getIdentityScope().clear();
        downloadedAssetsDaoConfig.getIdentityScope().clear();
        downloadedRecommendedKitDaoConfig.getIdentityScope().clear();
        downloadedAssetsInsideRecommendedKitDaoConfig.getIdentityScope().clear();
        downloadedCustDocumentsDaoConfig.getIdentityScope().clear();
        downloadedItemsDaoConfig.getIdentityScope().clear();
        localPresentationKitAssetsDaoConfig.getIdentityScope().clear();
        localPresentationKitsDaoConfig.getIdentityScope().clear();
        presentationKitsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter simply returns the DAO created in the constructor, so repeated calls yield the
     * same instance.
     */
    public MMHelperTableDao getMMHelperTableDao() {
        return mMHelperTableDao;
    }

    public QuickStartItemsDao getQuickStartItemsDao() {
        return quickStartItemsDao;
    }

    public TagsInfoDao getTagsInfoDao() {
        return tagsInfoDao;
    }

    public AssetsInsideRecommededKitDao getAssetsInsideRecommededKitDao() {
        return assetsInsideRecommededKitDao;
    }

    public RecommendedAssetKitDao getRecommendedAssetKitDao() {
        return recommendedAssetKitDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public UserSecurityDetailsDao getUserSecurityDetailsDao() {
        return userSecurityDetailsDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public AssetComplianceSettingDao getAssetComplianceSettingDao() {
        return assetComplianceSettingDao;
    }

    public DownloadedAssetsDao getDownloadedAssetsDao() {
        return downloadedAssetsDao;
    }

    public DownloadedRecommendedKitDao getDownloadedRecommendedKitDao() {
        return downloadedRecommendedKitDao;
    }

    public DownloadedAssetsInsideRecommendedKitDao getDownloadedAssetsInsideRecommendedKitDao() {
        return downloadedAssetsInsideRecommendedKitDao;
    }

    public DownloadedCustDocumentsDao getDownloadedCustDocumentsDao() {
        return downloadedCustDocumentsDao;
    }

    public DownloadedItemsDao getDownloadedItemsDao() {
        return downloadedItemsDao;
    }

    public LocalPresentationKitAssetsDao getLocalPresentationKitAssetsDao() {
        return localPresentationKitAssetsDao;
    }

    public LocalPresentationKitsDao getLocalPresentationKitsDao() {
        return localPresentationKitsDao;
    }

    public PresentationKitsDao getPresentationKitsDao() {
        return presentationKitsDao;
    }

}
