/*
 * One preference write is all this step does: the asset kit update flag becomes true. The database
 * passed in is neither read nor changed.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;

/*
* Sets the asset kit update flag so asset kits are refreshed.
*/
public class DatabaseMigrationHelper6 extends ISavoUpgradeHandler {


    public DatabaseMigrationHelper6(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        SavoPreferences savoPreferences = new SavoPreferences(SavoApplication.getInstance().getApplicationContext());
        savoPreferences.setAssetKitUpdateFlag(true);
    }
}
