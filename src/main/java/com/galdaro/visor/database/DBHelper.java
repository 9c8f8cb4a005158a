/*
 * Opens data.db through SQLiteOpenHelper and holds its schema. On first open, onCreate runs the
 * four CREATE TABLE strings, which are assembled from the DBClasses column constants and the type
 * constants declared here. When an existing file's stored version differs from DATABASE_VERSION,
 * both upgrade and downgrade go to DBUpgrader.
 */
package com.galdaro.visor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdaro.visor.database.upgrade.DBUpgrader;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose onCreate,
	 * onUpgrade or onDowngrade, so it has to rise with any schema change that DBUpgrader handles.
	 */
	public static final int DATABASE_VERSION = DBVersions.BEE;
	public static final String DATABASE_NAME = "data.db";

	//COMMON SQL TYPES CONSTANTS
	public static final String COMMA_SEP = ", ";
	/**
	 * Each type string starts with a space so it can follow a column name directly, as in the
	 * CREATE strings below.
	 */
	public static final String TEXT_TYPE = " TEXT";
	public static final String INT_TYPE = " INTEGER";
	/**
	 * SQLite gives a declared DATE column numeric affinity; it has no separate date storage class.
	 */
	public static final String DATE_TYPE = " DATE";
	/**
	 * SQLite has no boolean type, so boolean columns are declared INTEGER and their flags are
	 * stored as integers.
	 */
	public static final String BOOLEAN_TYPE = " INTEGER";

	/** Query to create the download table. */
	public static final String SQL_CREATE_DOWNLOAD_TABLE = 	
			"CREATE TABLE " + DBClasses.DownloadEntry.TABLE_NAME + " ("
					+ DBClasses.DownloadEntry._ID + " INTEGER PRIMARY KEY, "
					+ DBClasses.DownloadEntry.COLUMN_NAME_PUBNAME + TEXT_TYPE + COMMA_SEP
					+ DBClasses.DownloadEntry.COLUMN_NAME_EDITIONNAME + TEXT_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_PUBDATE + DATE_TYPE + COMMA_SEP
					+ DBClasses.DownloadEntry.COLUMN_NAME_ISSUEPATH + TEXT_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_COVERPATH + TEXT_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_DOWNLOADDATE + DATE_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_READ + INT_TYPE + COMMA_SEP
					+ DBClasses.DownloadEntry.COLUMN_NAME_LOCKED + BOOLEAN_TYPE + COMMA_SEP 
					+ DBClasses.DownloadEntry.COLUMN_NAME_PDFSECURITYVERSION + INT_TYPE + COMMA_SEP
					+ DBClasses.DownloadEntry.COLUMN_NAME_PUBCTX + TEXT_TYPE + " )";

	/** Query to create the publication descriptors table. */
	private static final String SQL_CREATE_PUBLICATIONDESCRIPTORS_TABLE = 	
			"CREATE TABLE " + DBClasses.PubDescriptorsEntry.TABLE_NAME + " ("
					+ DBClasses.PubDescriptorsEntry._ID + " INTEGER PRIMARY KEY, "
					+ DBClasses.PubDescriptorsEntry.COLUMN_NAME_DOWNID + TEXT_TYPE + COMMA_SEP                   
					+ DBClasses.PubDescriptorsEntry.COLUMN_NAME_FILEURL + TEXT_TYPE + COMMA_SEP  
					+ DBClasses.PubDescriptorsEntry.COLUMN_NAME_DOWNL + INT_TYPE + COMMA_SEP  
					+ DBClasses.PubDescriptorsEntry.COLUMN_NAME_FILETYPE + INT_TYPE + COMMA_SEP 
					+ DBClasses.PubDescriptorsEntry.COLUMN_NAME_PRECSIZE + INT_TYPE + COMMA_SEP
					+ " FOREIGN KEY (" + DBClasses.PubDescriptorsEntry.COLUMN_NAME_DOWNID + ")"
					+ " REFERENCES " + DBClasses.DownloadEntry.TABLE_NAME + " (" + DBClasses.DownloadEntry.COLUMN_NAME_ID + ")" + ")";
	
	/** Query to create the metric table. */
	private static final String SQL_CREATE_METRIC_TABLE = 	
			"CREATE TABLE " + DBClasses.EventEntry.TABLE_NAME + " ("
					+ DBClasses.EventEntry._ID + " INTEGER PRIMARY KEY, "
					+ DBClasses.EventEntry.COLUMN_NAME_JSON + TEXT_TYPE + COMMA_SEP
					+ DBClasses.EventEntry.COLUMN_NAME_INSERT_DATE + DATE_TYPE + COMMA_SEP
					+ DBClasses.EventEntry.COLUMN_NAME_DELIVERED + BOOLEAN_TYPE + COMMA_SEP
					+ DBClasses.EventEntry.COLUMN_NAME_POSITION + TEXT_TYPE + ")";		
	
	/** Query to create the billing table. */
	private static final String SQL_CREATE_BILLING_TABLE = 	
			"CREATE TABLE " + DBClasses.BillingEntry.TABLE_NAME + "("
					+ DBClasses.BillingEntry._ID + " INTEGER PRIMARY KEY, "
					+ DBClasses.BillingEntry.COLUMN_NAME_DATE_BILLING + DATE_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_SKU_BILLING + TEXT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_PUBDATE_BILLING + TEXT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_CONSUMED_BILLING + INT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_JSON_BILLING + TEXT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_SIGNATURE_BILLING + TEXT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_TYPE_BILLING + TEXT_TYPE + COMMA_SEP
					+ DBClasses.BillingEntry.COLUMN_NAME_VERIFIED_BILLING + BOOLEAN_TYPE + ")";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Runs only when the file does not exist yet, and the file is then stamped with
	 * DATABASE_VERSION without calling onUpgrade, so these strings must describe the latest
	 * schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// PubDescriptors is created before the download table it references; SQLite accepts this
		// because a foreign key's parent table is looked up only when rows are written.
		db.execSQL(SQL_CREATE_PUBLICATIONDESCRIPTORS_TABLE);
		db.execSQL(SQL_CREATE_DOWNLOAD_TABLE);
		db.execSQL(SQL_CREATE_METRIC_TABLE);
		db.execSQL(SQL_CREATE_BILLING_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new versions are passed unchanged, and how each step is applied is left to
		// DBUpgrader.
		DBUpgrader.upgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Replaces SQLiteOpenHelper's default downgrade, which throws; here DBUpgrader receives an
		// oldVersion greater than newVersion.
		onUpgrade(db, oldVersion, newVersion);
	}
}
