package com.galdaro.visor.database;

/**
 * Class that holds the versions of the DB; DBHelper uses the latest one as its current version.
 * 
 * This class is used in order to allow the upgrade of the database through the DBUpgrader class.
 */
public class DBVersions {
	public static final int INITIAL = 1;
	public static final int ANT = 2;
	/**
	 * New versions go after BEE, and DBHelper must point at the highest.
	 */
	public static final int BEE = 3;
}
