package com.galdaro.visor.database.upgrade.policies;

import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.upgrade.UpgradeDB;

/**
 * Dummy empty class, this is the first step to upgrade DBs schema
 *
 */
public class InitialUpgradePolicy implements UpgradeDB {
    

    /**
     * Version 1 needs no schema change; this policy lets the upgrade loop find a policy for every
     * number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        //Nothing to do here (only legacy)
    }

    
    
}
