/*
 * Test support that opens a writable SQLite database named test.db through SavoDevOpenHelper,
 * builds Mockito mocks of kits and documents, and reads and writes kit rows with raw SQL rather
 * than through the DAO layer. Each kit insert writes a type row into PRESENTATION_KITS and a
 * detail row into LOCAL_PRESENTATION_KITS, and the readers rebuild PresentationKit objects from
 * the latter. Writers report failures only through a false return. A non-null context is needed
 * for any database method to work.
 */
package com.galladex.android.apps.mobile.testutils;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.migrationhelper.SavoDevOpenHelper;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class PresentationKitFacadeTestCaseHelper {

	private SQLiteDatabase sqLiteDatabase;
	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;

	public PresentationKitFacadeTestCaseHelper(Context pContext) {
		// With a null context all three fields stay null, so getDaoSession returns null and every
		// database method fails; the writers and getAllPresentationKits catch this and return
		// false or an empty list.
		if (pContext != null) {
			SavoDevOpenHelper savoDevOpenHelper = new SavoDevOpenHelper(pContext,
					"test.db", null);
			sqLiteDatabase = savoDevOpenHelper.getWritableDatabase();
			mDaoMaster = new DaoMaster(sqLiteDatabase);
			mDaoSession = mDaoMaster.newSession();
		}
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	public boolean createTablesInDb() {
		boolean lTableCreated = false;
		// Any exception, such as a table that already exists, is swallowed and reported only as
		// false; the statements run in order, so a failure on the second leaves the first table
		// created.
		try {
			String lCreateLocalPresentationKitsTableQuery = "CREATE TABLE 'LOCAL_PRESENTATION_KITS' ("
					+ "'PRES_KIT_ID' TEXT PRIMARY KEY NOT NULL ,"
					+ "'NAME' TEXT,"
					+ "'DESCRIPTION' TEXT,"
					+ "'CREATED_DATE' INTEGER,"
					+ "'UPDATED_DATE' INTEGER,"
					+ "'IS_UPDATING' INTEGER);";
			String lCreatePresentationKitsTableQuery = "CREATE TABLE 'PRESENTATION_KITS' ('PRESENTATION_KIT_TYPE' TEXT,"
					+ "'PRES_KIT_ID' TEXT PRIMARY KEY NOT NULL );";

			sqLiteDatabase.execSQL(lCreateLocalPresentationKitsTableQuery);
			sqLiteDatabase.execSQL(lCreatePresentationKitsTableQuery);
			lTableCreated = true;
		} catch (Exception lException) {
		}
		return lTableCreated;
	}

	public PresentationKit createPresentationKit() {
		PresentationKit lPresentationKit = mock(PresentationKit.class);
		String lPresentationKitID = UUID.randomUUID().toString();
		Date lCurrentDate = new Date();

		// Only the stubbed getters return these values; other calls on the mock, such as
		// isUpdating, return Mockito defaults, so an inserted mock kit is stored with IS_UPDATING
		// 0.
		when(lPresentationKit.getUniqueId()).thenReturn(lPresentationKitID);
		when(lPresentationKit.getName()).thenReturn("TestTitle");
		when(lPresentationKit.getDescription()).thenReturn("TestDesc");
		// Created and updated dates share one instant, so a round trip through the database can be
		// checked against a single timestamp.
		when(lPresentationKit.getCreatedDate()).thenReturn(lCurrentDate);
		when(lPresentationKit.getUpdatedDate()).thenReturn(lCurrentDate);

		return lPresentationKit;
	}
	
	public RecommendedKit createRecommendedKit() {
		RecommendedKit lRecommendedKit = mock(RecommendedKit.class);
		String lRecommendedKitID = UUID.randomUUID().toString();
		Date lCurrentDate = new Date();

		when(lRecommendedKit.getUniqueId()).thenReturn(lRecommendedKitID);
		when(lRecommendedKit.getName()).thenReturn("TestTitle");
		when(lRecommendedKit.getCreatedDate()).thenReturn(lCurrentDate);
		when(lRecommendedKit.getUpdatedDate()).thenReturn(lCurrentDate);

		return lRecommendedKit;
	}

	public Document createDocument() {
		Document lDocument = mock(Document.class);
		// The id is the decimal text of a random int and may be negative, such as "-42"; two calls
		// are not guaranteed to produce different ids.
		String lDocumentID = "" + new Random().nextInt();
		when(lDocument.getId()).thenReturn(lDocumentID);
		return lDocument;
	}

	public PresentationKit getPresentationKitWithId(String pPresentationKitId) {
		PresentationKit lPresentationKit = null;
		String lSelectAllRecordQuery = "select * from LOCAL_PRESENTATION_KITS where PRES_KIT_ID = ?;";

		Cursor lCursor = sqLiteDatabase.rawQuery(lSelectAllRecordQuery,
				new String[] { String.valueOf(pPresentationKitId) });
		// A non-null cursor always yields a PresentationKit; when no row matches, its fields are
		// left unset rather than the method returning null.
		if (lCursor != null) {
			lPresentationKit = new PresentationKit();
			
			if (lCursor.moveToFirst()) {
				lPresentationKit.setName(lCursor.getString(lCursor
						.getColumnIndex("NAME")));
				lPresentationKit.setUniqueId(lCursor.getString(lCursor
						.getColumnIndex("PRES_KIT_ID")));
				lPresentationKit.setDescription(lCursor.getString(lCursor
						.getColumnIndex("DESCRIPTION")));
				// Dates are stored as epoch milliseconds, so a stored 1000 reads back as a Date
				// one second after the epoch.
				lPresentationKit.setCreatedDate(new Date(lCursor.getLong(lCursor
						.getColumnIndex("CREATED_DATE"))));
				lPresentationKit.setUpdatedDate(new Date(lCursor.getLong(lCursor
						.getColumnIndex("UPDATED_DATE"))));
			}
		}
		return lPresentationKit;
	}
	
	
	public ArrayList<PresentationKit> getAllPresentationKits() {
		ArrayList<PresentationKit> presentationKitsList = new ArrayList<PresentationKit>();
		try {
			String selectAllRecordQuery = "SELECT * from LOCAL_PRESENTATION_KITS";
			Cursor cursor = sqLiteDatabase.rawQuery(selectAllRecordQuery, null);
			if (cursor != null) {
				// Each pass adds the current row before advancing, and the loop stops when
				// moveToNext returns false; any exception along the way is printed and the rows
				// collected so far are returned.
				cursor.moveToFirst();
				do {
					PresentationKit presentationKit = new PresentationKit();
					
					presentationKit.setName(cursor.getString(cursor
							.getColumnIndex("NAME")));
					presentationKit.setUniqueId(cursor.getString(cursor
							.getColumnIndex("PRES_KIT_ID")));
					presentationKit.setDescription(cursor.getString(cursor
							.getColumnIndex("DESCRIPTION")));
					presentationKit.setCreatedDate(new Date(cursor.getLong(cursor
							.getColumnIndex("CREATED_DATE"))));
					presentationKit.setUpdatedDate(new Date(cursor.getLong(cursor
							.getColumnIndex("UPDATED_DATE"))));
					presentationKitsList.add(presentationKit);		

					if(cursor.isAfterLast()){
						break;
					}
				}while(cursor.moveToNext());
			}
		} catch (SQLException localSQLException) {
			localSQLException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return presentationKitsList;
	}

	public boolean deleteAllPresentationkits() {
		boolean lPresentationKitDeleted = false;
		try {
			// Both tables are cleared with no filter; a failure on the first statement skips the
			// second and returns false.
			String lDeletePresentationKitQuery = "DELETE FROM PRESENTATION_KITS;";
			String lDeleteLocalPresentationKitsQuery = "DELETE FROM LOCAL_PRESENTATION_KITS";

			sqLiteDatabase.execSQL(lDeletePresentationKitQuery);
			sqLiteDatabase.execSQL(lDeleteLocalPresentationKitsQuery);

			lPresentationKitDeleted = true;
		} catch (Exception lException) {
		}
		return lPresentationKitDeleted;

	}

	public boolean deletePresentationKitWithId(String pPresKitId) {
		return false;
	}

	public boolean insertOrUpdatePresentationKit(PresentationKit pPresentationKit) {
		boolean lIsPresentationKitInserted = false;
		// Despite the name this only inserts: a second call with the same unique id violates the
		// PRES_KIT_ID primary key, the exception is swallowed and false is returned.
		String lPresentationKitsQuery = "INSERT INTO PRESENTATION_KITS VALUES ('LOCAL_PRESENTATION_KIT', '"
				+ pPresentationKit.getUniqueId() + "');";
		// Dates go in as quoted millisecond strings, which SQLite type affinity stores as numbers
		// in the INTEGER columns, and isUpdating becomes 1 or 0.
		String lLocalPresentationKitQuery = "INSERT INTO LOCAL_PRESENTATION_KITS VALUES ('"
				+ pPresentationKit.getUniqueId()
				+ "', '"
				+ pPresentationKit.getName()
				+ "', '"
				+ pPresentationKit.getDescription()
				+ "', '"
				+ pPresentationKit.getCreatedDate().getTime()
				+ "', '"
				+ pPresentationKit.getUpdatedDate().getTime()
				+ "', "
				+ (pPresentationKit.isUpdating() == true ? 1 : 0)
				+ ");";
		try {
			// The statements run without a transaction, so if the second fails, the
			// PRESENTATION_KITS row written by the first stays behind.
			sqLiteDatabase.execSQL(lPresentationKitsQuery);
			sqLiteDatabase.execSQL(lLocalPresentationKitQuery);
			lIsPresentationKitInserted = true;
		} catch (Exception lException) {
		}

		return lIsPresentationKitInserted;
	}
	
	public boolean insertOrUpdateRecommendedKit(RecommendedKit pRecommendedKit) {
		boolean lIsPresentationKitInserted = false;
		// Same layout as the presentation-kit insert, but tagged RECOMMENDED_KIT, with the
		// description read from the Description field instead of a getter and IS_UPDATING fixed at
		// 0.
		String lPresentationKitsQuery = "INSERT INTO PRESENTATION_KITS VALUES ('RECOMMENDED_KIT', '"
				+ pRecommendedKit.getUniqueId() + "');";
		String lLocalPresentationKitQuery = "INSERT INTO LOCAL_PRESENTATION_KITS VALUES ('"
				+ pRecommendedKit.getUniqueId()
				+ "', '"
				+ pRecommendedKit.getName()
				+ "', '"
				+ pRecommendedKit.Description
				+ "', '"
				+ pRecommendedKit.getCreatedDate().getTime()
				+ "', '"
				+ pRecommendedKit.getUpdatedDate().getTime()
				+ "',0);";
		try {
			sqLiteDatabase.execSQL(lPresentationKitsQuery);
			sqLiteDatabase.execSQL(lLocalPresentationKitQuery);
			lIsPresentationKitInserted = true;
		} catch (Exception lException) {
		}

		return lIsPresentationKitInserted;
	}

	public boolean insertOrUpdatePresentationKits(	ArrayList<PresentationKit> pPresentationKitsList) {
		boolean lPresentationKitsInserted = false;
		// One try covers the whole loop: the first failing kit stops the rest, rows already
		// written stay, and false is returned; an empty list inserts nothing and returns true.
		try {
			for (PresentationKit lPresentationKit : pPresentationKitsList) {
				String lPresentationKitsQuery = "INSERT INTO PRESENTATION_KITS VALUES ('LOCAL_PRESENTATION_KIT', '"
						+ lPresentationKit.getUniqueId() + "');";
				String lLocalPresentationKitQuery = "INSERT INTO LOCAL_PRESENTATION_KITS VALUES ('"
						+ lPresentationKit.getUniqueId()
						+ "', '"
						+ lPresentationKit.getName()
						+ "', '"
						+ lPresentationKit.getDescription()
						+ "', '"
						+ lPresentationKit.getCreatedDate().getTime()
						+ "', '"
						+ lPresentationKit.getUpdatedDate().getTime()
						+ "', "
						+ (lPresentationKit.isUpdating() == true ? 1 : 0)
						+ ");";

				sqLiteDatabase.execSQL(lPresentationKitsQuery);
				sqLiteDatabase.execSQL(lLocalPresentationKitQuery);
			}
			lPresentationKitsInserted = true;
		} catch (Exception lException) {
		}
		return lPresentationKitsInserted;
	}
	
	
	public boolean addDocumentToKit(String pPresentationKitId, Document pDocument) {
		boolean lDocumentInserted = false;
		// Writes to LOCAL_PRESENTATION_KIT_ASSETS and DOWNLOADED_ASSETS, which createTablesInDb
		// does not create; if either table is missing, execSQL throws and false is returned.
		String lassetLocalPresentationKitInsertQuery = "INSERT INTO LOCAL_PRESENTATION_KIT_ASSETS (ASSET_ID_IN_KIT,"
				                               + " PRES_KIT_ID, LOCAL_KIT_ASSET_TYPE)  VALUES ('"
					                           + pDocument.getId()
					                           + "', '"
					                           + pPresentationKitId
					                           + "', 'ASSET_TYPE_DOCUMENT');";
		// The downloaded-asset row uses a fixed title, size 123 and flag 0, and is keyed by the
		// document id so it matches the kit-asset row.
		String ldownloadedAssetInsertQuery = "INSERT INTO DOWNLOADED_ASSETS (ASSET_ID, TITLE, FILE_SIZE, IS_FLAGGED_ASSET) VALUES ('"
							+ pDocument.getId()
							+ "', 'Test Docuemnt', '123', '0')";


		try {
			sqLiteDatabase.execSQL(lassetLocalPresentationKitInsertQuery);
			sqLiteDatabase.execSQL(ldownloadedAssetInsertQuery);
			lDocumentInserted = true;
		} catch (Exception lException) {
		}
		return lDocumentInserted;
	}

	public boolean deleteDocumentFromKit(String pPresentationKitId,	String pDocumentId) {
		return false;
	}


}
