package com.galdaro.visor.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the schema upgrade: moves the database to the version of the policy.
 */
public interface UpgradeDB {

	public void onUpgrade(SQLiteDatabase db);

}
