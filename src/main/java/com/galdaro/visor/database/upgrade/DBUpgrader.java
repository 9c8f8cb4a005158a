/*
 * Upgrades a SQLite schema one version at a time. upgrade walks each version after the current one
 * up to the final one, and createUpgrader maps each version to its policy, whose onUpgrade changes
 * the database.
 */
package com.galdaro.visor.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.DBVersions;
import com.galdaro.visor.database.upgrade.policies.AntDBUpgradePolicy;
import com.galdaro.visor.database.upgrade.policies.BeeDBUpgradePolicy;
import com.galdaro.visor.database.upgrade.policies.InitialUpgradePolicy;

public class DBUpgrader {
    
    public static UpgradeDB createUpgrader(int versionDB){
        
        UpgradeDB upgradeDB = null;
        switch (versionDB) {
        case DBVersions.INITIAL:
            upgradeDB = new InitialUpgradePolicy();
            break;
        case DBVersions.ANT:
            upgradeDB = new AntDBUpgradePolicy();
            break;
        case DBVersions.BEE:
            upgradeDB = new BeeDBUpgradePolicy();
            break;
        default:
            throw new DataBaseVersionNotImplemented("Not found UpgradePolicy for version " + versionDB);
        }
        
        return upgradeDB;
    }

    /**
     * Runs one policy per version in ascending order, so going from 1 to 3 applies version 2's
     * policy and then version 3's. If the current version is not below the final one, nothing
     * runs. An unmapped version throws inside the loop, after the earlier steps have already been
     * applied.
     */
    public static void upgrade(SQLiteDatabase sqLiteDatabase, int currentDBVersion, int finalVersion) {
        
        for (int version = currentDBVersion+1; version <= finalVersion; version++) {
            UpgradeDB updDB = createUpgrader(version);
            updDB.onUpgrade(sqLiteDatabase);
        }
        
        
    }
    
    
    
    
}
