/*
 * Keeps the app's local data in one process-wide helper and reads and writes it through the DAO
 * session that getSessionDao opens with the stored application context. That data covers the user
 * profile, the encrypted token and passcode hash, search history, downloaded documents and kits,
 * recommended kits with their asset rows, quick-start menu items with tags, and a bitrate lookup
 * table. Most methods follow one pattern: take a DAO from the session, load or query rows, convert
 * between DAO rows and app models with the mapper classes, and write back with insertOrReplace,
 * update or delete. The user and security tables are treated as single-record tables, where the
 * first loaded row is the record. getDAOSavoDatabase must run before anything else, because it
 * sets the context every DAO call uses. The two async methods run the quick-start read and write
 * on sDbSerialExecutor and report back to a weakly held callback.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.SavoCrypto;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadCacheStoreFactory;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.dao.AssetsInsideRecommededKitDao;
import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsInsideRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedItemsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.MMHelperTableDao;
import com.galladex.android.apps.mobile.database.dao.QuickStartItemsDao;
import com.galladex.android.apps.mobile.database.dao.RecommendedAssetKitDao;
import com.galladex.android.apps.mobile.database.dao.SearchHistoryDao;
import com.galladex.android.apps.mobile.database.dao.TagsInfoDao;
import com.galladex.android.apps.mobile.database.dao.UserInfoDao;
import com.galladex.android.apps.mobile.database.dao.UserSecurityDetailsDao;
import com.galladex.android.apps.mobile.database.daomodel.AssetsInsideRecommededKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedItems;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.MMHelperTable;
import com.galladex.android.apps.mobile.database.daomodel.QuickStartItems;
import com.galladex.android.apps.mobile.database.daomodel.RecommendedAssetKit;
import com.galladex.android.apps.mobile.database.daomodel.SearchHistory;
import com.galladex.android.apps.mobile.database.daomodel.TagsInfo;
import com.galladex.android.apps.mobile.database.daomodel.UserInfo;
import com.galladex.android.apps.mobile.database.daomodel.UserSecurityDetails;
import com.galladex.android.apps.mobile.database.modelmapper.AssetInsideKitMapper;
import com.galladex.android.apps.mobile.database.modelmapper.DocumentMapper;
import com.galladex.android.apps.mobile.database.modelmapper.DownloadedAssetInsideKitMapper;
import com.galladex.android.apps.mobile.database.modelmapper.MobileMenuMapper;
import com.galladex.android.apps.mobile.database.modelmapper.RecommendedKitMapper;
import com.galladex.android.apps.mobile.database.modelmapper.TagMapper;
import com.galladex.android.apps.mobile.database.modelmapper.UserMapper;
import com.galladex.android.apps.mobile.database.modelmapper.UserSecurityDetailsMapper;
import com.galladex.android.apps.mobile.exception.HandlerException;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.MobileMenuItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.model.Tags;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.model.UserSecurity;
import com.galladex.android.apps.mobile.util.UnzipUtility;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton facade; the constructor is private, so instances come only from getDAOSavoDatabase.
 */
public class SavoDAODatabaseHelper extends AbstractFacade {

    /**
     * Value of a DownloadedItems row's item type that marks the row as a recommended kit rather
     * than a single document; most reads compare it case-insensitively.
     */
    public static final String ASSET_KIT_ITEM = "ASSET_KIT";
	
	/**
	 * Set only on the first getDAOSavoDatabase call and used by every getSessionDao call
	 * afterwards, so contexts passed on later calls are ignored.
	 */
	private static Context applicationContext = null;
	private static SavoDAODatabaseHelper dataProvider = null;

	private SavoDAODatabaseHelper() {

	}

	/**
	 * Lazily creates the single instance; once it exists, the context argument is ignored and the
	 * same instance is returned.
	 */
	public static SavoDAODatabaseHelper getDAOSavoDatabase(Context context) {
		if (dataProvider == null) {
			applicationContext = context;
			dataProvider = new SavoDAODatabaseHelper();
		}
		return dataProvider;

	}

	/**
	 * Maps the first UserInfo row into a User; returns null when the table is empty or when
	 * loading or mapping throws.
	 */
	public User ReadUserDetails() {
		User user = null;
		try {
			List<UserInfo> tempUser = getSessionDao().getUserInfoDao()
					.loadAll();
			if (tempUser.size() <= 0) {
				return user;
			}
			user = UserMapper.getUser(tempUser.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Returns the stored keywords in the order the DAO loads them; on any error the list holds
	 * whatever was added before the failure, possibly nothing.
	 */
	public ArrayList<String> ReadSearchResults() {
		ArrayList<String> searchResults = new ArrayList<String>();
		try {

			List<SearchHistory> searchHistory = getSessionDao()
					.getSearchHistoryDao().loadAll();

			for (SearchHistory dbSearch : searchHistory) {
				searchResults.add(dbSearch.getSearchKeyword());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchResults;
	}
	
	/***
	 * <b><i>Method: </i>SaveUserSecurityDetails</b>
	 * This method is to save User data in DB and encrypt the token before saving in database
	 * @param token
	 * @param passCode
	 * @throws HandlerException 
	 */
	public void SaveUserSecurityDetails(String token, String passCode) throws HandlerException
	{
		// The empty-token check throws inside this try, so callers receive it wrapped in a
		// HandlerException like every other failure here.
		try
		{
			if (token == null || token.length() <= 0)
			{
				throw new IllegalArgumentException("token is null (SaveUserSecurityDetails)");
			}
			UserSecurityDetails userSecurity = null;
			
			UserSecurityDetailsDao userSecurityDetailsDao = getSessionDao().getUserSecurityDetailsDao();
			// Only the SHA-256 hex produced by getHash is stored, never the raw passcode; a null
			// passCode leaves the hash null when it reaches the mapper.
			String passcodeHash = null;
			if (passCode != null)
			{
				passcodeHash = getHash(passCode);
			}
			
			// Reuse the existing record if present
			List<UserSecurityDetails> sds =  userSecurityDetailsDao.loadAll();
			// Only the first row is reused; it is handed to the mapper together with the new
			// values so the mapper can build the row that insertOrReplace writes.
			if (sds.size() > 0)
			{
				userSecurity = sds.get(0);
			}
			
			// Sava Latest details of token and passcode if present
			
			UserSecurity security = new UserSecurity();
			// The token goes to the mapper already encrypted; ReadUserSecurityDetails applies
			// SavoCrypto.decryptToken to turn it back into plain text.
			security.setToken(SavoCrypto.encryptToken(token));
			security.setPasscode(passcodeHash);
			
			UserSecurityDetails userSecurityDetail = UserSecurityDetailsMapper.getUserSecurityDetails(security, userSecurity);
			userSecurityDetailsDao.insertOrReplace(userSecurityDetail);
		}
		catch (Exception e)
		{
			throw new HandlerException("Failed to Save User Security Details in Database: ", e);
		}
	}
	
	/***
	 * <b><i>Method: </i>SaveUserSecurityDetails</b>
	 * This method is to save User data in DB and encrypt the token before saving in database
	 * @param security 
	 * @throws HandlerException 
	 */
	public void SaveUserSecurityDetails(UserSecurity security) throws HandlerException
	{
		try
		{
			// A null security object raises a NullPointerException here, which the catch below
			// also wraps in HandlerException.
			if (security.getToken() == null || security.getToken().length() <= 0)
			{
				throw new IllegalArgumentException("token is null (SaveUserSecurityDetails)");
			}
			UserSecurityDetails userSecurity = null;
			
			UserSecurityDetailsDao userSecurityDetailsDao = getSessionDao().getUserSecurityDetailsDao();
			// The caller's UserSecurity is changed in place: its passcode becomes the hash, and
			// below its tokens become ciphertext. Callers must not reuse the object expecting
			// plain values.
			if (security.getPasscode() != null)
			{
				String passcodeHash = getHash(security.getPasscode());
				security.setPasscode(passcodeHash);
			}
			
			// Reuse the existing record if present
			List<UserSecurityDetails> sds =  userSecurityDetailsDao.loadAll();
			if (sds.size() > 0)
			{
				userSecurity = sds.get(0);
				// A renewal brings no passcode; the stored hash is kept rather than cleared.
				if (security.getPasscode() == null)
					security.setPasscode(userSecurity.getPasscode());
			}
			
			// Sava Latest details of token and passcode if present
			security.setToken(SavoCrypto.encryptToken(security.getToken()));
			// A renewal token is optional; it is encrypted only when present, and
			// ReadUserSecurityDetails decrypts it under the same null check.
			if (security.getRenewalToken() != null)
			{
				security.setRenewalToken(SavoCrypto.encryptToken(security.getRenewalToken()));
			}
			
			// The merged object now holds the encrypted token, the encrypted renewal token if any,
			// and the new or kept passcode hash.
			UserSecurityDetails userSecurityDetail = UserSecurityDetailsMapper.getUserSecurityDetails(security, userSecurity);
			userSecurityDetailsDao.insertOrReplace(userSecurityDetail);
		}
		catch (Exception e)
		{
			throw new HandlerException("Failed to Save User Security Details in Database: ", e);
		}
	}
	
	/***
	 * <b><i>Method: </i>ReadUserSecurityDetails</b>
	 * Read user security info like token and passcode from the database 
	 */
	public UserSecurity ReadUserSecurityDetails()
	{
		// Returns null when the table is empty or when reading or decrypting fails, because the
		// exception is swallowed; otherwise both tokens come back decrypted.
		UserSecurity userSecurity = null;
		try
		{
			// Read stored details and decrypt the tokens
			List<UserSecurityDetails> sds =  getSessionDao().getUserSecurityDetailsDao().loadAll();
			if (sds.size() > 0)
			{
				userSecurity = UserSecurityDetailsMapper.getUserSecurityInfo(sds.get(0));
				userSecurity.setToken(SavoCrypto.decryptToken(userSecurity.getToken()));
				
				if (userSecurity.getRenewalToken() != null)
				{
					userSecurity.setRenewalToken(SavoCrypto.decryptToken(userSecurity.getRenewalToken()));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}
		return userSecurity;
	}
	
	
	/***
	 * <b><i>Method: </i>SavePasscode</b>
	 * Function to Update the passcode in DB 
	 * @param passCode
	 * @throws HandlerException 
	 */
	public void SavePasscode(String passCode) throws HandlerException
	{
		String passcodeHash = null;
		// This check sits outside the try, so an empty passcode reaches the caller as a plain
		// IllegalArgumentException, not a HandlerException.
		if (passCode == null || passCode.length() <= 0)
		{
			throw new IllegalArgumentException("passCode is null (SavePasscode)");
		}
		try
		{
			// Called here only to confirm a record exists. A null result from an empty table or a
			// read failure stops the method before sds.get(0) below.
			UserSecurity security = ReadUserSecurityDetails();
			if (security == null)
			{
				throw new IllegalArgumentException("user");
			}
			
			// Replace the stored passcode
			
			UserSecurityDetailsDao userSecurityDetailsDao = getSessionDao().getUserSecurityDetailsDao();
			List<UserSecurityDetails> sds =  userSecurityDetailsDao.loadAll();
			// The first row is the one ReadUserSecurityDetails just mapped, so the update changes
			// the same record.
			UserSecurityDetails userSecurity = sds.get(0);
			if (passCode != null)
			{
				// Uses the same SHA-256 hex form that SaveUserSecurityDetails stores, so both
				// paths write the passcode in one format.
				passcodeHash = getHash(passCode);
				userSecurity.setPasscode(passcodeHash);
				userSecurityDetailsDao.update(userSecurity);
			}
		}
		catch(Exception e) {
			throw new HandlerException("Failed to Save Passcode in Database: ", e);
		}		
	}
	
	
	/***
	 * <b><i>Method: </i>resetPasscode</b>
	 * Function to reset passcode to an empty value.
	 * @param none
	 */
	public boolean resetPasscode ()
	{
		// Returns true only after the update succeeds; a missing record or any exception leaves it
		// false and is not rethrown.
		boolean passCodeReset = false;
		try
		{
			UserSecurity security = ReadUserSecurityDetails();
			if (security == null)
			{
				throw new IllegalArgumentException("user");
			}
			
			// Clear the stored passcode
			
			UserSecurityDetailsDao userSecurityDetailsDao = getSessionDao().getUserSecurityDetailsDao();
			List<UserSecurityDetails> sds =  userSecurityDetailsDao.loadAll();
			UserSecurityDetails userSecurity = sds.get(0);
			
			// The passcode is cleared to an empty string, not null. The token-renewal overload of
			// SaveUserSecurityDetails copies this empty value forward when it gets no passcode.
			userSecurity.setPasscode("");
			userSecurityDetailsDao.update(userSecurity);
			passCodeReset = true;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return passCodeReset;
	}

	// Save User details the User table
	public void SaveUserDetails(User user)
	{
		// A null user is rejected before the try, so that exception propagates; failures inside
		// the try are only printed.
		UserInfo newUser;
		if (user == null)
		{
			throw new IllegalArgumentException("User is null (SaveUserDetails)");
		}
		try
		{
			UserInfoDao userInfoDao = getSessionDao().getUserInfoDao();
			
			List<UserInfo> list = userInfoDao.loadAll();
			UserInfo userInfo = null;
			// When a profile row already exists, the mapper writes the new User values onto that
			// row, so insertOrReplace replaces the record instead of adding a second one.
			if (list.size() > 0)
			{ 
				userInfo = list.get(0);
				newUser = userInfo;
			}
			else
			{
				newUser = new UserInfo();
			}
			UserInfo daoInfo = UserMapper.getUserInfoDAOModel(newUser, user);
			userInfoDao.insertOrReplace(daoInfo);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Seach keyword  Saved in the SearchHistory table
	public void SaveSearchKeyword(String searchKeyword) {

		// Inserts the keyword only if no row with exactly the same text exists, so repeated
		// searches stay unique. String concatenation turns a null keyword into the text "null" for
		// the lookup.
		try {
			SearchHistoryDao searchHistoryDao = getSessionDao()
					.getSearchHistoryDao();
			List<SearchHistory> searchHistory = searchHistoryDao
					.queryBuilder()
					.where(SearchHistoryDao.Properties.SearchKeyword.eq(""
							+ searchKeyword)).list();
			if (searchHistory.size() <= 0) {
				SearchHistory history = new SearchHistory(null, searchKeyword);
				searchHistoryDao.insertOrReplace(history);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Deprecated
	public void SaveAssetDetails(IDownloadableItem item) {
	}

	/**
	 * Looks up the first DownloadedItems row with this id. A kit item is mapped without filling
	 * its Assets list, unlike ReadAllAssetDetails. Returns null when nothing matches or on error.
	 */
	@Deprecated
	public IDownloadableItem ReadAssetDetails(String itemId) {

		try {
			DownloadedItemsDao downloadedItemdao = getSessionDao().getDownloadedItemsDao();
			List<DownloadedItems> itms = downloadedItemdao
					.queryBuilder()
					.where(DownloadedItemsDao.Properties.DownloadedItemId
							.eq("" + itemId)).list();
			if (itms.size() > 0) {
				DownloadedItems itm = itms.get(0);
				if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
					return RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(itm.getDownloadedRecommendedKit());
				}
				return DocumentMapper.getDoument(itm.getDownloadedAssets());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/***
	 * Read all downloaded Assets. This method will return Document or Kit
	 * @return 
	 */
	public ArrayList<IDownloadableItem> ReadAllAssetDetails ()
    {
        // Delegates to the one-argument overload with a null argument.
        return ReadAllAssetDetails(null);
    }
    
	/***
	 * Read all downloaded Assets. This method will return Document or Kit
	 * @return 
	 */
	@Deprecated
	public ArrayList<IDownloadableItem> ReadAllAssetDetails(Object fileList) {
		// Builds one entry per DownloadedItems row. Kits get their Assets from the synced
		// kit-asset table, not the downloaded one. An exception part-way returns the entries
		// gathered so far.
		ArrayList<IDownloadableItem> items = null;
		items = new ArrayList<IDownloadableItem>();
		try {
			DownloadedItemsDao downloadedItemdao = getSessionDao().getDownloadedItemsDao();

			List<DownloadedItems> downloadedItems = downloadedItemdao.loadAll();

			for (DownloadedItems itm : downloadedItems) {
				if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
					DownloadedRecommendedKit kit = itm
							.getDownloadedRecommendedKit();
					RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(kit);
					recKit.Assets = ReadAllAssetDetailsInAKit(
							kit.getAssetKitUniqueId(), false);
					items.add(recKit);
				} else {
					items.add(DocumentMapper.getDoument(itm.getDownloadedAssets()));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	@Deprecated
	public void updateDownloadedRecommndedKitForDownloadedAsset (DownloadedRecommendedKit kit, RecommendedKit recKit)
	{
		
		// The mapper combines the stored downloaded-kit row with the RecommendedKit values; the
		// result is written back with update, so the row must already exist.
		DownloadedRecommendedKit downloadedKit = RecommendedKitMapper.getDownloadedRecommendedAssetKit(kit, recKit);
		
		getSessionDao().getDownloadedRecommendedKitDao().update(downloadedKit);
	}
	
	public void UpdateAssetDownloadStatus(int assetKitId, DownloadProgressStatus downloadStatus, int recKitId,
			int assetId, Object object) {
		// Finds the kit-asset row by kit id and asset id, both turned into strings for the query,
		// and writes the first match back with update.
		try {
			AssetsInsideRecommededKitDao assetsInsideRecommededKitDao = getSessionDao()
					.getAssetsInsideRecommededKitDao();

			List<AssetsInsideRecommededKit> assets = assetsInsideRecommededKitDao.queryBuilder()
					.where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitId),
							AssetsInsideRecommededKitDao.Properties.AssetId.eq("" + assetId)).list();

			if (assets.size() > 0) {
				AssetsInsideRecommededKit asset = assets.get(0);
				if (asset != null) {
					assetsInsideRecommededKitDao.update(asset);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each DownloadedItems row with this id, the linked kit or document row is deleted first
	 * and the item row after it.
	 */
	public void DeleteDocument (String assetId)
	{
		try {
			DownloadedItemsDao downloadedItemdao = getSessionDao().getDownloadedItemsDao();

			List<DownloadedItems> downloadedItems = downloadedItemdao
					.queryBuilder()
					.where(DownloadedItemsDao.Properties.DownloadedItemId
							.eq(assetId)).list();

			for (DownloadedItems itm : downloadedItems) {

				if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
					DownloadedRecommendedKit kit = itm
							.getDownloadedRecommendedKit();
					kit.delete();
				} else {
					DownloadedAssets assets = itm.getDownloadedAssets();

					getSessionDao().getDownloadedAssetsDao().delete(assets);
				}
				// delete DownloadedItems
				itm.delete();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Clears each listed table in turn with no try block, so the first failing deleteAll stops the
	 * sequence and propagates. Tables after it keep their rows.
	 */
	public void Delete() {

		// Delete AssetsInsideRecommededKitDao Table
		getSessionDao().getAssetsInsideRecommededKitDao().deleteAll();

		// Delete DownloadedAssetsDao and DownloadedItemsDao Tables
		getSessionDao().getDownloadedAssetsDao().deleteAll();
		getSessionDao().getDownloadedItemsDao().deleteAll();

		// Delete DownloadedRecommendedKitDao Table
		getSessionDao().getDownloadedRecommendedKitDao().deleteAll();

		// Delete MMHelperTableDao Table
		getSessionDao().getMMHelperTableDao().deleteAll();

		// Delete QuickStartItemsDao Table
		getSessionDao().getQuickStartItemsDao().deleteAll();

		// Delete RecommendedAssetKitDao Table
		getSessionDao().getRecommendedAssetKitDao().deleteAll();

		// Delete SearchHistoryDao Table
		getSessionDao().getSearchHistoryDao().deleteAll();

		// Delete TagsInfoDao Table
		getSessionDao().getTagsInfoDao().deleteAll();

		// Delete UserInfoDao Table
		getSessionDao().getUserInfoDao().deleteAll();

		// Delete UserSecurityDetailsDao Table
		getSessionDao().getUserSecurityDetailsDao().deleteAll();

		// Delete DownloadedAssetsInsideRecommendedKitDao Table
		getSessionDao().getDownloadedAssetsInsideRecommendedKitDao().deleteAll();

		// Delete DownloadedCustDocumentsDao Table
		getSessionDao().getDownloadedCustDocumentsDao().deleteAll();

		// Delete LocalPresentationKitAssetsDao Table
		getSessionDao().getLocalPresentationKitAssetsDao().deleteAll();

		// Delete LocalPresentationKitsDao Table
		getSessionDao().getLocalPresentationKitsDao().deleteAll();

		// Delete PresentationKitsDao Table
		getSessionDao().getPresentationKitsDao().deleteAll();

		// Delete AssetComplianceSettingDao Table
		getSessionDao().getAssetComplianceSettingDao().deleteAll();

	}
	
	/**
	 * Copies only the two permission flags from the given User and stamps the check time with the
	 * current date. It does nothing when no profile row exists.
	 */
	public void updateUserPermissionDetails(User user) {
		if (user == null) {
			throw new IllegalArgumentException(
					"user in updateUserPermissionDetails");
		} else {
			
			try 
            {
                UserInfoDao userInfoDao = getSessionDao().getUserInfoDao();

				List<UserInfo> userInfoList = userInfoDao.loadAll();
				if (userInfoList.size() > 0) {

					UserInfo dbuser = userInfoList.get(0);

					dbuser.setIsAllowedAskQuestion(user.AllowedQuestions);
					dbuser.setIsAllowedPost(user.AllowedPosts);

					dbuser.setCheckTime(new Date());

					userInfoDao.update(dbuser);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public int getNumberOfEncryptedBytesInStartingForDocument (int recKitId) {
		// DownloadedItems---DownloadedAssets---Aseetsinsidekit
		
		DownloadedItemsDao downloadedItemdao = null;
		downloadedItemdao = getSessionDao().getDownloadedItemsDao();
		
		List<DownloadedItems> itms = downloadedItemdao
				.queryBuilder()
				.where(DownloadedItemsDao.Properties.DownloadedItemId
						.eq("" + recKitId)).list();
		try
		{
			if (itms.size() > 0) {
				DownloadedItems itm = itms.get(0);
				if (itm.getAssetItemType().equals(ASSET_KIT_ITEM))
				{
					itm.getDownloadedRecommendedKit();
				}
				else
				{
					itm.getDownloadedAssets();
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public int getNumberOfEncryptedBytesInStartingForDocument (int docId, int assetKitId) {
		// DownloadedItems---DownloadedAssets---Aseetsinsidekit
		
		try
		{
			AssetsInsideRecommededKitDao asDao = getSessionDao().getAssetsInsideRecommededKitDao();
			
			List<AssetsInsideRecommededKit> assets = asDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetId.eq("" + docId),
					AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitId)).list();
			
			if (assets.size() > 0)
			{
				AssetsInsideRecommededKit asset = assets.get(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Maps the kit to a RecommendedAssetKit row and insertOrReplaces it. Errors are only printed,
	 * and the method returns 0 in every case.
	 */
	public int SaveOrUpdateAssetKitsTable(RecommendedKit assetKit)
	{
		if (assetKit == null) 
		{
			throw new IllegalArgumentException ("Asset Kit is Empty");
		}
		
		
		try
		{
			RecommendedAssetKit kit = RecommendedKitMapper.getRecommendedAssetKitForRecommendedKit(assetKit);
			RecommendedAssetKitDao recAssetKitDao = getSessionDao().getRecommendedAssetKitDao();
			recAssetKitDao.insertOrReplace(kit);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads the first synced kit row for this unique id and fills its Assets from the synced
	 * kit-asset table; returns null when no kit matches or on error.
	 */
	@Deprecated
	public RecommendedKit getAssetKitItem (String assetKitUniqueId)
    {
        RecommendedKit assetKit = null;
        RecommendedAssetKitDao recAssetKitDao = getSessionDao().getRecommendedAssetKitDao();
        try
        {
            List<RecommendedAssetKit> recKits =  recAssetKitDao.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq("" + assetKitUniqueId)).list();

            if (recKits.size() > 0)
            {
                RecommendedAssetKit kit = recKits.get(0);
                assetKit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(kit);
                assetKit.Assets = ReadAllAssetDetailsInAKit(kit.getAssetKitUniqueId(), false);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return assetKit;
    }
	/***
     * Get Assets Count in particular recommended kit
     */
	public int getAssetKitItemCount (String assetKitUniqueId)
    {
        // Counts the synced kit-asset rows for the kit; returns 0 for an empty kit or on error.
        // UpdateAssetKitModifiedDate uses this count to choose between touching the kit and
        // deleting it.
        int count = 0;
        AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
        try
        {
            List<AssetsInsideRecommededKit> aKits = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitUniqueId)).list();

           
            if (aKits.size() > 0)
            {
            	 count = aKits.size();
            }
                
            
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }
	/***
     * Get Assets Count in particular recommended kit
     */
	public int getAssetItemCount (int recommededAssetKitId)
    {
        // Unlike getAssetKitItemCount, this counts no rows: it returns the AssetCount value stored
        // on the first kit row whose AssetKitId matches, or 0.
        int count = 0;
        RecommendedAssetKitDao recAssetKitDao = getSessionDao().getRecommendedAssetKitDao();
        
        
        try
        {
        	List<RecommendedAssetKit> recAssetKit = recAssetKitDao.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitId.eq(recommededAssetKitId)).list();
        	if (recAssetKit.size() > 0) {
        		count = recAssetKit.get(0).getAssetCount();
        	}
        	
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }
	
	/***
     * Save kit details from webservice into the database
     * @param assetKitId
     * @param asset
     * @return void
     */
	public void SaveOrUpdateAssetKitsItemsTable (String assetKitId, Document asset)
	{
		// A null asset is rejected before the try. The row is built from the Document by the
		// mapper and inserted or replaced, with errors only printed.
		if (asset == null)
		{
			throw new IllegalArgumentException ("Asset is Nil in SaveOrUpdateAssetKitsItemsTable");
		}
		try
		{
			AssetsInsideRecommededKitDao asIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
			AssetsInsideRecommededKit mappedDocument = AssetInsideKitMapper.getAssetInsideKitForDocumentAsset(asset);
			asIRKDao.insertOrReplace(mappedDocument);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/***
     * Check deletion of kit item and update AssetKitsItemsTable
     */
	public void checkDeletionsOfAssetAndUpdateAssetKitsItemsTable (int assetKitId, ArrayList<Integer> documents)
	{
		// The map's keys are the asset ids stored for the kit, and each value is only a
		// placeholder. An asset is removed only when its id appears in documents.
		Map<Integer, String> map = getAssetIdsInAKit(assetKitId);
		if (map != null && map.size() > 0)
		{
			for (Map.Entry<Integer, String> entry : map.entrySet())
			{
				int key = entry.getKey();
				String value = entry.getValue();
				
				if (documents.contains(key))
				{	
					// With two int arguments this call binds to the
					// DeleteAssetInKitPermanently(int, int) overload, not the String one.
					DeleteAssetInKitPermanently (assetKitId, key);
				
					DownloadCacheStoreFactory.getDownloadCacheStoreInstance().DeleteFile(value);
				}
			}
			
		}
	}
	
	/***
     * Read one asset of a kit from the database
     */
	@Deprecated
	public Document ReadOneAssetDetailsInAssetKit(String assetKitUniqueId, int assetId)
    {
		// Returns the first synced kit-asset row matching both the kit unique id and the asset id,
		// mapped to a Document; returns null when none matches.
		Document doc = null;
        AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
       
        try
        {
            List<AssetsInsideRecommededKit> aKits = aIRKDao.queryBuilder()
            		.where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitUniqueId),
            				AssetsInsideRecommededKitDao.Properties.AssetId.eq("" + assetId)).list();

           
           if  (aKits.size() > 0)
            {
        	   AssetsInsideRecommededKit arik = aKits.get(0); 
        	   doc = AssetInsideKitMapper.getDocumentFromAssetInsideKit(arik);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return doc;
    }
	/***
     * Read All Asset details in a Kit
     */
	public ArrayList<Document> ReadAllAssetDetailsInAKit(String assetKitUniqueId, boolean downloaded)
	{
		// The downloaded flag selects the source table: true reads
		// DownloadedAssetsInsideRecommendedKit, false reads AssetsInsideRecommededKit. Both are
		// ordered by ascending row Id and return an empty list when the kit has no rows.
		AssetsInsideRecommededKitDao aIRKDao = null;
		DownloadedAssetsInsideRecommendedKitDao dIRKdao = null;
		Document doc = null;
		ArrayList<Document> docs = new ArrayList<Document>();
		try
			{
			    aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
				dIRKdao= getSessionDao().getDownloadedAssetsInsideRecommendedKitDao();
			
			    if (downloaded)
			    {
			    	List<DownloadedAssetsInsideRecommendedKit> downloadedAssets = dIRKdao.queryBuilder()
	            			  .where(DownloadedAssetsInsideRecommendedKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitUniqueId))
	            			  .orderAsc(DownloadedAssetsInsideRecommendedKitDao.Properties.Id).list();
	            
			    	for (DownloadedAssetsInsideRecommendedKit dAssets : downloadedAssets)
			    	{
			    		doc = DownloadedAssetInsideKitMapper.getDocumentFromDownloadedAssetInsideKit(dAssets);
			    		docs.add(doc);
			    	}
			    }
			    else
			    {
			    	List<AssetsInsideRecommededKit> assets = aIRKDao.queryBuilder()
	            			  .where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitUniqueId))
	            			  .orderAsc(AssetsInsideRecommededKitDao.Properties.Id).list();
	            
			    	for (AssetsInsideRecommededKit dAssets : assets)
			    	{
			    		doc = AssetInsideKitMapper.getDocumentFromAssetInsideKit(dAssets);
			    		docs.add(doc);
			    	}
			    }
			    
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return docs;
	}

	/***
     * Get all Asset ids in Kit
     */
	public Map<Integer, String> getAssetIdsInAKit(int assetKitId)
	{
		// Keys are the stored string AssetIds parsed to int. A non-numeric id throws, the catch
		// swallows it, and the keys parsed so far are returned.
		Map<Integer, String> map = new HashMap<Integer, String>();
		try
		{
			AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
			
		List<AssetsInsideRecommededKit> assets = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties
					.AssetKitUniqueId.eq(""+ assetKitId)).list();
			
			for (AssetsInsideRecommededKit asset : assets)
			{
				map.put(Integer.parseInt(asset.getAssetId()), "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}
	/***
     * Check deletion of kit and update AssetKitsTable
     */
	public void checkDeletionsOfKitAndUpdateAssetKitsTable (Context context, ArrayList<String> assetKitIds)
	{
		// assetKitIds lists the kits to keep. Every kit returned by RecommendedKitFacade whose
		// UniqueId is missing from the list loses its synced kit rows, and its downloaded item is
		// also removed if it was downloaded. Exceptions are not caught here.
		RecommendedKitFacade facade = new RecommendedKitFacade ();
		RecommendedAssetKitDao rAKdAO = getSessionDao().getRecommendedAssetKitDao();
		PresentationKitFacade pKitFacade = new PresentationKitFacade();
		
		ArrayList<RecommendedKit> kits = facade.getAllRecommendedKits(context);
		
		if (kits != null && kits.size() > 0)
		{
			for (RecommendedKit kit : kits)
			{
				if (!assetKitIds.contains(kit.UniqueId))
				{
					List<RecommendedAssetKit> assetKits = rAKdAO.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq(kit.UniqueId)).list();
					
					for (RecommendedAssetKit ak : assetKits)
					{
						rAKdAO.delete(ak);
					}
					
					RecommendedKit dRecommededKit = pKitFacade.getDownloadedRecommendedKit(context, kit.getId());
					if (dRecommededKit != null)
					{	
						DownloadedItemsFacade dFacade = new DownloadedItemsFacade();
						dFacade.deleteDownloadedItem(context, kit.getId());
					}
				}
			}
			
			
		}
		
	}

	/***
     * Rename the cached files of the kit's assets after their titles
     */
	public boolean updateKitItemsDetails (String assetKitId, HashMap<Integer, IDownloadableItem> documents, int noOfEncryptedDBytesInStarting, Object object)
    {
        // Returns true when the kit has at least one synced asset row, even if none of its ids
        // appears in documents; returns false for an empty kit or on an exception.
        boolean result = false;
        try
        {
            AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
            List<AssetsInsideRecommededKit> aKits = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitId)).list();  
            if (aKits.size() > 0)
            {
            	result = true;
            	for (AssetsInsideRecommededKit assets: aKits)
            	{
            		// documents is keyed by the int asset id. For example, a row with AssetId "12"
            		// picks documents.get(12), and rows without an entry are skipped.
            		IDownloadableItem doc = documents.get(Integer.parseInt(assets.getAssetId()));
            		
            		if (doc  != null)
            		{
            			// Only the in-memory item gets the new path; this method does not write it
            			// to any table.
            			doc.setCachedFileLocation(getUpdatedCachedFileLocation(doc, assetKitId));
            			doc.getStartingBytesEncrypted();
            		}
            		
            	}
            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
	
	@Deprecated
	public void updateAssetInKitAsDeletedLocally (String kitUniqueUdid, int assetId)
	{	
		try
		{
			AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
			
			List<AssetsInsideRecommededKit> doc = aIRKDao.queryBuilder()
					.where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ kitUniqueUdid),
							AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(assetId + "")).list();
			
			for (AssetsInsideRecommededKit document : doc)
			{ 
				aIRKDao.update(document);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/***
     * Delete asset in kit permanently
     */
	public void DeleteAssetInKitPermanently (String assetKitUniqueId, int assetId)
	{	
		// Deletes every synced kit-asset row matching both ids, so duplicate rows for the same
		// asset all go.
		try
		{
			AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
			
			List<AssetsInsideRecommededKit> doc = aIRKDao.queryBuilder()
					.where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitUniqueId),
							AssetsInsideRecommededKitDao.Properties.AssetId.eq(assetId + "")).list();
			
			for (AssetsInsideRecommededKit document : doc)
			{ 
				aIRKDao.delete(document);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public void UpdateAllItemsInKitAsNotDownloaded (int assetKitId, int appliedTime)
	{
		try
		{
			AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
			
			List<AssetsInsideRecommededKit> doc = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitId)).list();
			
			for (AssetsInsideRecommededKit document : doc)
			{ 
				aIRKDao.update(document);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/***
     * Delete kit and its items permanently
     */
	public void DeleteKitPermanently (int assetKitId)
	{
		// Both lists are read before anything is deleted. Kit rows are deleted through the entity
		// and asset rows through the DAO; a failure part-way leaves the rest in place.
		AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
		RecommendedAssetKitDao rAKDao = getSessionDao().getRecommendedAssetKitDao();
		
		try
		{
			List<RecommendedAssetKit> AssetKits = rAKDao.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq("" + assetKitId)).list();
			List<AssetsInsideRecommededKit> AssetKitItems = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitId)).list();
			for (RecommendedAssetKit aKit : AssetKits)
			{
				aKit.delete();
				
			}
			
			for (AssetsInsideRecommededKit aKitItem : AssetKitItems)
			{
				aIRKDao.delete(aKitItem);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * If the kit still has synced asset rows, the created date of its downloaded kit or document
	 * is set to now. Otherwise its downloaded rows and unzipped files are removed. For example,
	 * kit "42" with three asset rows gets a new date, while kit "42" with none is deleted.
	 */
	public void UpdateAssetKitModifiedDate (String assetKitUniqueId, boolean isItemDeleted)
	{
		try
		{
			DownloadedItemsDao downloadedItemdao = null;
			downloadedItemdao = getSessionDao().getDownloadedItemsDao();
			
			if (getAssetKitItemCount(assetKitUniqueId) > 0)
			{
				List<DownloadedItems> itms = downloadedItemdao
						.queryBuilder()
						.where(DownloadedItemsDao.Properties.DownloadedItemId
								.eq("" + assetKitUniqueId)).list();
				if (itms.size() > 0) {
					DownloadedItems itm = itms.get(0);
					
					if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) 
					{
						DownloadedRecommendedKit kit = itm.getDownloadedRecommendedKit();
						kit.setCreatedDate(new Date());
						// Saves the changed created date through the session's generic update.
						getSessionDao().update(kit);
					}
					else 
					{
						DownloadedAssets doc = itm.getDownloadedAssets();
						doc.setCreatedDate(new Date());
						getSessionDao().update(doc);
					}
	            }	
			}
			else
			{
				List<DownloadedItems> itms = downloadedItemdao
						.queryBuilder()
						.where(DownloadedItemsDao.Properties.DownloadedItemId
								.eq("" + assetKitUniqueId)).list();
				if (itms.size() > 0) {
					DownloadedItems itm = itms.get(0);
					// The cached location is read before DeleteDocument runs, because that call
					// removes the rows that hold it.
					String downloadedFileLocation = null;
					if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
						DownloadedRecommendedKit kit = itm.getDownloadedRecommendedKit();
						downloadedFileLocation = kit.getCachedFileLocation();
					} else 
					{
						DownloadedAssets doc = itm.getDownloadedAssets();
						downloadedFileLocation = doc.getCachedFileLocation();
					}
					DeleteDocument(assetKitUniqueId);
		            UnzipUtility.deleteUnzippedFiles(downloadedFileLocation);
                }
				
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	   
	}
	
	/**
	 * Returns the ModifiedDate of the first downloaded-kit row for this id, or null when there is
	 * none. There is no try block, so database errors reach the caller.
	 */
	public Date getModifiedDateOfAssetKitAfterDeletionOfKitItem (String assetKitId)
	{
		DownloadedRecommendedKitDao asseKitDao = getSessionDao().getDownloadedRecommendedKitDao();

		List<DownloadedRecommendedKit> kits = asseKitDao.queryBuilder()
				.where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq("" + assetKitId)).list();

		if (kits.size() > 0) {
			DownloadedRecommendedKit rKit = kits.get(0);
			return rKit.getModifiedDate();
		}
		return null;
	}
	private void UpdateKitAsDeletedFromServer (String assetKitIds)
	{
		RecommendedAssetKitDao rManager = getSessionDao().getRecommendedAssetKitDao();
        
        AssetsInsideRecommededKitDao assetsInsideRecommededKitDao = getSessionDao().getAssetsInsideRecommededKitDao();
        
		// Splits on commas without trimming, so "7,8" gives ids "7" and "8", while "7, 8" gives "
		// 8", which matches no row.
		String [] kitIds = assetKitIds.split(",");
		for (String id : kitIds)
		{
			List<AssetsInsideRecommededKit> doc = assetsInsideRecommededKitDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ id)).list();
			List<RecommendedAssetKit> kits = rManager.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq(""+ id)).list();
			
			for (AssetsInsideRecommededKit document : doc)
			{
				// For each id, the kit's asset rows are deleted through the session and then its
				// kit rows through the kit DAO.
				getSessionDao().delete(document);
				
			}
			for (RecommendedAssetKit kit : kits)
			{
				rManager.delete(kit);
			}

		}
	}
	
	/*** getAllQuickStartItems
     * Get All Quick Start Items details 
     ***/
	public ArrayList<MobileMenuItem> getQuickStartItems ()
	{
		// Returns null, not an empty list, when the table has no rows, so callers, including the
		// async callback, must handle null.
		ArrayList<MobileMenuItem> items = null;
		
		try
		{
			List<QuickStartItems> qItems = getSessionDao().getQuickStartItemsDao().loadAll();
			
			if (qItems.size() > 0)
			{
				items = new ArrayList<MobileMenuItem>();
			}
			for (QuickStartItems qItem : qItems)
			{
				MobileMenuItem itm  =MobileMenuMapper.getMobileMenuMapper(qItem);
				// Only menu items of type Tag get their tags, looked up by the item id; this
				// unbraced if controls just the next line.
				if (qItem.getMenuItemType().equalsIgnoreCase("Tag"))
				itm.Tags = getItemTags (qItem.getItemId());
				items.add(itm);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return items;
	}
	
	/*** getItemTags
     * Get Tags from database
     ***/
	private ArrayList<Tags> getItemTags(long menuId)
	{
		// Returns null when the menu item has no tag rows or when the query fails, never an empty
		// list.
		ArrayList<Tags> tags = null;
		
		try
		{
			List<TagsInfo> tagsInfo = getSessionDao().getTagsInfoDao().queryBuilder().where(TagsInfoDao.Properties.MenuId.eq(""+menuId)).list();
			
			if (tagsInfo.size() > 0)
			{
				tags = new ArrayList<Tags>();
				for (TagsInfo tInfo : tagsInfo)
				{
					Tags tag = TagMapper.getTag(tInfo);
					tags.add(tag);
				}
			}
			else 
			{
				tags = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return tags;
	}
	
	/*** saveQuickStartItems
     * Save quick start items into database
     ***/
	public void saveQuickStartItems (ArrayList<MobileMenuItem> qSItems)
	{
		// Replaces the whole menu: both tables are cleared first and then every item is inserted.
		// There is no transaction, so an exception part-way leaves only the items inserted before
		// it.
		QuickStartItemsDao rManager = getSessionDao().getQuickStartItemsDao();
		try
		{
			DeleteAllMobileMenuItems();
			for (MobileMenuItem mItem : qSItems)
			{
				rManager.insert(getQuickStartItemForMobileMenuItem(mItem));
				
				if (mItem.MenuItemType.equalsIgnoreCase("Tag"))
				{
					// A Tag item with a null Tags list throws here; the catch ends the loop, and
					// the remaining items are not saved.
					for (Tags itm : mItem.Tags)
					{
						TagsInfo tInfo = TagMapper.getTagForDaoModel(itm, mItem);
						
						getSessionDao().getTagsInfoDao().insertOrReplace(tInfo);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*** getQuickStartItemForMobileMenuItem
     * Method to get Quick start item using mobile menu item
     ***/
	private QuickStartItems getQuickStartItemForMobileMenuItem (MobileMenuItem mItem)
	{
		return MobileMenuMapper.getQuickStartItemForMobileMenuItem(mItem);
	}
	
	@Deprecated
	/***
     * getRecommendedAssetKits
     * Get all Recommended kits received from the sync
     ***/
	public ArrayList<RecommendedKit> getRecommendedAssetKits ()
	{
		// Returns null when no synced kits exist. Otherwise each kit is mapped from its row and
		// its Assets are filled from the synced kit-asset table.
		ArrayList<RecommendedKit> kits = null;
		RecommendedAssetKitDao rManager = getSessionDao().getRecommendedAssetKitDao();
		DownloadedRecommendedKitDao downloadedRecommendedKitDao = getSessionDao().getDownloadedRecommendedKitDao();
		try
		{
			
			List<RecommendedAssetKit> rKits = rManager.loadAll();
			if (rKits.size() > 0)
			{
				kits = new ArrayList<RecommendedKit>();
			}
			for (RecommendedAssetKit rKit : rKits)
			{
				List<DownloadedRecommendedKit> rKitDAseets = downloadedRecommendedKitDao.queryBuilder()
	        			  .where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq(""+ rKit.getAssetKitUniqueId())).list();
				
				RecommendedKit kit = new RecommendedKit();
				
				if (rKitDAseets.size() > 0)
				{
					DownloadedRecommendedKit dRecKit = rKitDAseets.get(0); 
					int downloadStatus = dRecKit.getDownloadState();
				
				}
				kit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(rKit);
				
				kit.Assets = ReadAllAssetDetailsInAKit(rKit.getAssetKitUniqueId(), false);
				kits.add(kit);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return kits;
	}
	
	@Deprecated
	public boolean checkIfKitExists (String assetKitUniqueId)
	{
		// Returns true when any synced kit row has this unique id; a query error also returns
		// false.
		try
		{
			RecommendedAssetKitDao rManager = getSessionDao().getRecommendedAssetKitDao();
			List<RecommendedAssetKit> kits = rManager.queryBuilder()
						.where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitUniqueId)).list();
			
			if (kits.size() > 0)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/***
	 * Stores when the user last opened the recommended kit with this unique id.
	 */
	public void updateRecommendedKitVisitedDate (String assetKitUniqueId, Date visitedDate)
	{
		// Sets the visited date on every kit row with this unique id and saves each one; it does
		// nothing when none match.
		try
		{
			RecommendedAssetKitDao rManager = getSessionDao().getRecommendedAssetKitDao();
			List<RecommendedAssetKit> kits = rManager.queryBuilder()
						.where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq(assetKitUniqueId)).list();
			for (RecommendedAssetKit kit : kits)
			{
				kit.setVisitedDate(visitedDate);
				rManager.update(kit);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public int getKitRowIdIfKitExists (String assetKitUniqueId)
	{
		
		int kitId = 0;
		
		try
		{
			RecommendedAssetKitDao rManager = getSessionDao().getRecommendedAssetKitDao();
			List<RecommendedAssetKit> kits = rManager.queryBuilder()
						.where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq(""+ assetKitUniqueId)).list();
			
			if (kits.size() > 0)
			{
				RecommendedAssetKit kit = kits.get(0);
				return kitId;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return kitId;
	}
	
	/***
     * Check deletion of kit item and update KitItems details
     */
	public void checkDeletionOfKitItemsAndUpdateKitItemsTable (HashMap<Integer, String> assetTracker, String assetKitId)
	{
		// assetTracker holds the asset ids to keep. For example, if the stored ids are 5, 6 and 7
		// and the tracker keys are 5 and 7, only the row for 6 is deleted.
		ArrayList<Document> docs = ReadAllAssetDetailsInAKit(assetKitId, false);
		AssetsInsideRecommededKitDao aIRKDao = getSessionDao().getAssetsInsideRecommededKitDao();
		
		try
		{
			for (Document doc : docs)
			{
				if (!assetTracker.containsKey(doc.Id))
				{
					// Requeries by the document's own id and kit id so that only the first
					// matching stored row is deleted.
					List<AssetsInsideRecommededKit> assets = aIRKDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetId.eq(""+ doc.Id), AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(""+ doc.assetKitId)).list();
					
					if (assets.size() > 0)
					{
						AssetsInsideRecommededKit doc1 = assets.get(0);
						aIRKDao.delete(doc1);
					}
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/***
     * Delete/Clear all Mobile MenuItems
     */
	public void DeleteAllMobileMenuItems ()
	{
		// Clears the menu items and then their tags; saveQuickStartItems relies on this before it
		// inserts the new set.
		try
		{
			getSessionDao().getQuickStartItemsDao().deleteAll();
			getSessionDao().getTagsInfoDao().deleteAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void deleteMultipleKit(ArrayList<String> assetKitUniqueIds)
	{
	}

    /**
     * Only the synced kit table and the downloaded kit table are emptied here.
     */
    public void deleteAllRecommendedKits ()
    {
        DownloadedRecommendedKitDao downloadedRecommendedKitDao = getSessionDao().getDownloadedRecommendedKitDao();
        getSessionDao().getRecommendedAssetKitDao().deleteAll();
        downloadedRecommendedKitDao.deleteAll();
    }
	
	public int getBitRate(int networkSpeed, int mobileSignalStrength) {
		// 150 is the rate returned when no row matches or the query fails.
		int bitrate = 150;
		MMHelperTableDao mmHelperTableDao = null;
		mmHelperTableDao = getSessionDao().getMMHelperTableDao();

		try {

			// Matches rows whose ScreenWidth is at most networkSpeed and whose SigStrength equals
			// mobileSignalStrength; the first row returned supplies the rate.
			List<MMHelperTable> mmHelperTables = mmHelperTableDao.queryBuilder()
					.where(MMHelperTableDao.Properties.ScreenWidth.le("" + networkSpeed),
                            MMHelperTableDao.Properties.SigStrength.eq("" + mobileSignalStrength)).list();

			if (mmHelperTables.size() > 0) {
				MMHelperTable dbMMHelp = mmHelperTables.get(0);
				bitrate = dbMMHelp.getBitRate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitrate;
	}
	
	/*
	 * Method to delete only that document
	 * 
	 */
	public void deleteIndividualKit (int assetId )
	{
		// Uses only the first item found for this id. Its database rows and unzipped files are
		// removed only when it has a cached file location.
		ArrayList<IDownloadableItem> items =  ReadAssetDetailsByAssetId(assetId);
		
		if (items.size() > 0)
		{
			IDownloadableItem document = items.get(0);
			String downloadedFileLocation = document.getCachedFileLocation();
			
			if ( downloadedFileLocation != null)
			{
				DeleteDocument(document.getId());
	            UnzipUtility.deleteUnzippedFiles(downloadedFileLocation);
			}
		}
	}
	
	/**
	 * Returns an empty list rather than null when nothing matches. Kit rows are resolved with a
	 * separate query on the downloaded-kit table by the item's id, and a kit with no such row is
	 * skipped.
	 */
	public ArrayList<IDownloadableItem> ReadAssetDetailsByAssetId(int assetId) {
		ArrayList<IDownloadableItem> items = null;
		
		items = new ArrayList<IDownloadableItem>();

		try {
			DownloadedItemsDao downloadedItemdao = getSessionDao().getDownloadedItemsDao();

			List<DownloadedItems> downloadedItems = downloadedItemdao.queryBuilder()
					.where(DownloadedItemsDao.Properties.DownloadedItemId
							.eq("" + assetId)).list();
			DownloadedRecommendedKitDao dRecommendedKitDao = getSessionDao()
					.getDownloadedRecommendedKitDao();
			
			DownloadedAssetsDao dAssetsDao = getSessionDao().getDownloadedAssetsDao();

			for (DownloadedItems itm : downloadedItems) {
				if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
					
					List<DownloadedRecommendedKit> rkits = dRecommendedKitDao.queryBuilder()
							.where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq("" + itm.getDownloadedItemId())).list();
					if (rkits.size() > 0)
					{
						DownloadedRecommendedKit kit = rkits.get(0);

					RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(kit);

					recKit.Assets = ReadAllAssetDetailsInAKit(kit.getAssetKitUniqueId(),false);

					items.add(recKit);
				}

				}
				else 
				{
					// This branch takes the downloaded-assets row linked to the matching item.
					DownloadedAssets dAsset = itm.getDownloadedAssets();
					// A document item without a linked downloaded-asset row is skipped instead of
					// mapped.
					if (dAsset != null)
					{

						Document doc = DocumentMapper.getDoument(dAsset);
						items.add(doc);
						
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}
	
	/**
	 * Like ReadAssetDetails, but a kit comes back with its Assets filled from the synced kit-asset
	 * table; returns null when no row matches or on error.
	 */
	public IDownloadableItem readDownloadedAssetDetails(int assetId, Object fileList) {

		try {
			DownloadedItemsDao downloadedItemdao = getSessionDao().getDownloadedItemsDao();
			List<DownloadedItems> itms = downloadedItemdao
					.queryBuilder()
					.where(DownloadedItemsDao.Properties.DownloadedItemId
							.eq("" + assetId)).list();
			if (itms.size() > 0) {
				DownloadedItems itm = itms.get(0);
				
				if (itm.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) 
				{
					DownloadedRecommendedKit kit = itm.getDownloadedRecommendedKit();
					RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(kit);
					recKit.Assets = ReadAllAssetDetailsInAKit(kit.getAssetKitUniqueId(), false);
					return recKit;
 				}
				return DocumentMapper.getDoument(itm.getDownloadedAssets());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/***
	 * Rename the cached file of the item after the asset title stored for the kit
	 * and return the new absolute path
	 */
	private String getUpdatedCachedFileLocation (IDownloadableItem doc, String assetKitId)
	{
		// Keeps the folder and the extension after the last dot and swaps the base name for the
		// stored asset title. For example, /cache/kit/123.pdf with title Intro becomes
		// /cache/kit/Intro.pdf.
		String docFilePath = null;
		File f = new File(doc.getCachedFileLocation());
		
		// A kit-asset row must exist for this id; otherwise asset is null, the next line throws,
		// and updateKitItemsDetails's catch stops its loop.
		Document asset = ReadOneAssetDetailsInAssetKit(assetKitId, Integer.parseInt(doc.getId()));

		File to = new File(doc.getCachedFileLocation().substring(0, doc.getCachedFileLocation().lastIndexOf(File.separator) + 1) + asset.getSavoItemTitle() + doc.getCachedFileLocation().substring(doc.getCachedFileLocation().lastIndexOf(".")));
		
		// A title containing a path separator would put the target in another folder; in that case
		// the file stays where it is and its current path is returned.
		if (!isInSameFolder(f, to))
		{
			return f.getAbsolutePath();
		}
		
		f.renameTo(to);
		docFilePath = to.getAbsolutePath();
		
		return docFilePath;
	}
	
	/**
	 * Compares the canonical parent folders of both files. It returns false when either file has
	 * no parent or when resolving a canonical path throws.
	 */
	private static boolean isInSameFolder (File file, File target)
	{
		try
		{
			File dir = file.getAbsoluteFile().getParentFile();
			File targetDir = target.getAbsoluteFile().getParentFile();
			return dir != null && targetDir != null
					&& dir.getCanonicalFile().equals(targetDir.getCanonicalFile());
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset with SHA-256.
	 */
	public static String getHash(String base) throws Exception{
		

		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(base.getBytes());
		
	    byte[] hash = digest.digest();
	    StringBuffer hexString = new StringBuffer();

	    for (int i = 0; i < hash.length; i++) {
	    	// Bytes are appended without zero padding, so 0x0a gives "a" and 0xff gives "ff", and
	    	// the result can be shorter than 64 characters. Stored passcode hashes depend on this
	    	// exact form.
	    	String hex = Integer.toHexString(0xff & hash[i]);
	        hexString.append(hex);
	    }

	    return hexString.toString();
	}
	
	
	public void createOldSavoDatabaseTable(SQLiteDatabase db) {
	}

	public RecommendedKit getAssetKitItem(int assetKitUniqueId) {
		return null;
	}

	public int getAssetKitItemCount(int assetKitId) {
		return 0;
	}

	public ArrayList<IDownloadableItem> ReadAllAssetDetailsInAKit(int assetKitId, boolean downloadedAssets) {
		return null;
	}

	public void SaveOrUpdateAssetKitsItemsTable(int kitId, IDownloadableItem doc) {
	}

	public boolean updateKitItemsDetails(int assetKitId, HashMap<Integer, IDownloadableItem> documents, int encryptedBytesInStarting) {
		return false;
	}

	public void checkDeletionsOfKitAndUpdateAssetKitsTable(HashMap<Integer, String> assetKitIds) {
	}

	public void UpdateAssetDownloadStatus(int recommededAssestKit, DownloadProgressStatus downloadStatus, int documentId, int eBytesStarting) {
	}

	public void DeleteAssetInKitPermanently(int assetKitUniqueId, int assetId) {
	}

	public HashMap<Integer, CustomizedDocument> readDownloadedCustomizedDocuments() {
		return null;
	}

	public void populateBitrateTable(SQLiteDatabase db) {
	}

	/**
	 * Writes twelve fixed rows with ids 1 to 12 in a single insertOrReplaceInTx call. Running it
	 * again replaces the same rows instead of adding copies, and a failure is only printed.
	 */
	public void populateBitrateTable(SQLiteDatabase db, Object object) {
		
		MMHelperTableDao mmHelperTableDao = getSessionDao().getMMHelperTableDao();

		MMHelperTable bitrate1 = new MMHelperTable((long)1, 150, 448, 7);
		MMHelperTable bitrate2 = new MMHelperTable((long)2, 400, 448, 15);
		MMHelperTable bitrate3 = new MMHelperTable((long)3, 400, 448, 31);
		MMHelperTable bitrate4 = new MMHelperTable((long)4, 800, 512, 7);
		MMHelperTable bitrate5 = new MMHelperTable((long)5, 800, 512, 15);
		MMHelperTable bitrate6 = new MMHelperTable((long)6, 800, 512, 31);
		MMHelperTable bitrate7 = new MMHelperTable((long)7, 600, 640, 7);
		MMHelperTable bitrate8 = new MMHelperTable((long)8, 600, 640, 15);
		MMHelperTable bitrate9 = new MMHelperTable((long)9, 1200, 640, 31);
		MMHelperTable bitrate10 = new MMHelperTable((long)10, 2500, 1024, 7);
		MMHelperTable bitrate11 = new MMHelperTable((long)11, 2500, 1024, 15);
		MMHelperTable bitrate12 = new MMHelperTable((long)12, 2500, 1024, 31);
		try {

			mmHelperTableDao.insertOrReplaceInTx(bitrate1, bitrate2, bitrate3, bitrate4, bitrate5,
					bitrate6, bitrate7, bitrate8, bitrate9, bitrate10,
					bitrate11, bitrate12);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every DAO call goes through here with the context stored by getDAOSavoDatabase, so that
	 * method must be called first.
	 */
	private DaoSession getSessionDao ()
	{
	    return getSessionDao(applicationContext);
	}
	
	/**
	 * Runs getQuickStartItems on sDbSerialExecutor and delivers the result, which may be null, in
	 * onPostExecute. The callback is held only weakly.
	 */
	public void getQuickStartItemsAsync (IDatabaseOperationCallback<ArrayList<MobileMenuItem>> callback)
	{
		SavoWeakReference<IDatabaseOperationCallback<ArrayList<MobileMenuItem>>> callbackRef = new SavoWeakReference<IDatabaseOperationCallback<ArrayList<MobileMenuItem>>>(callback);
		
		new AsyncTask<Void, Void, ArrayList<MobileMenuItem>>()
		{

			@Override
			protected ArrayList<MobileMenuItem> doInBackground(
					Void... params) {
				return getQuickStartItems();
			}
			
			@Override
			protected void onPostExecute(ArrayList<MobileMenuItem> result)
			{
				super.onPostExecute(result);
				
				// Skips the callback when its target is no longer valid, so a caller that has gone
				// away is not notified.
				if (callbackRef != null && callbackRef.isObjectValid())
				{
					callbackRef.get().onDbOperationComplete(result);
				}
			}
			
		}.executeOnExecutor(sDbSerialExecutor);
	}
	
	/**
	 * Saves the list in the background and hands the same list to the callback.
	 * saveQuickStartItems swallows its own errors, so the callback fires even after a failed save.
	 */
	public void saveQuickStartItemsAsync (final ArrayList<MobileMenuItem> qSItems, IDatabaseOperationCallback<ArrayList<MobileMenuItem>> callback)
	{
		SavoWeakReference<IDatabaseOperationCallback<ArrayList<MobileMenuItem>>> callbackRef = new SavoWeakReference<IDatabaseOperationCallback<ArrayList<MobileMenuItem>>>(callback);
				
		new AsyncTask <ArrayList<MobileMenuItem>, Void, ArrayList<MobileMenuItem>>()
		{
			@Override
			protected ArrayList<MobileMenuItem> doInBackground(ArrayList<MobileMenuItem>... params) {
				
				saveQuickStartItems(params [0] );
				return params [0] ; // return the same input as parameter
			}

			@Override
			protected void onPostExecute(ArrayList<MobileMenuItem> result)
			{
				super.onPostExecute(result);
				
				if (callbackRef != null && callbackRef.isObjectValid())
				{
					callbackRef.get().onDbOperationComplete(result);
				}
			}

		}.executeOnExecutor(sDbSerialExecutor, qSItems);
	}


}
