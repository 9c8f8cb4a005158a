/*
 * Serves the download, publication-descriptor, metric and billing tables of the app's SQLite
 * database through content URIs. onCreate opens a DBHelper and registers URI patterns under the
 * package name. query, insert, update and delete each pass the uri to getUriMatchArguments, which
 * picks the table and, for an item uri, an _ID filter; they throw UnsupportedOperationException
 * when no table is found. Writes notify observers of the uri (insert only when it succeeds), and
 * query registers its cursor on that uri, so watching cursors requery after changes.
 */
package com.galdaro.visor.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DBContentProvider extends ContentProvider {
	private static final String TAG = "Visor_Provider";
	private static final boolean LOGV = false;
	/**
	 * Set from the package name in onCreate and null until then; every pattern below is registered
	 * under it.
	 */
	public static String CONTENT_AUTHORITY;

	/**
	 * Codes are grouped by table in hundreds, and the item and for-download variants differ only
	 * in the last digit.
	 */
	private static final int DOWNLOAD = 100;
	private static final int DOWNLOAD_ID = 101;
	private static final int PUBDESCRIPTORS = 200;
	private static final int PUBDESCRIPTORS_ID = 201;
	private static final int PUBDESCRIPTORS_FOR_DOWNLOAD = 202;

	private static final int EVENT = 300;
	private static final int EVENT_ID = 301;
	private static final int BILLING = 400;
	private static final int BILLING_ID = 401;
	
	/**
	 * Static, so the patterns are shared by all instances and are filled in by onCreate.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mDBHelper;

	/**
	 * Result of getUriMatchArguments: the table and the query pieces after the uri has been
	 * applied. table stays null for an unmatched uri.
	 */
	private class UriArgs {
		public String table;
		public String where;
		public String[] proj;
		public String[] args;
		public String order;
		public int uriMatch;
	}

	@Override
	public boolean onCreate() {
		mDBHelper = new DBHelper(getContext());

		CONTENT_AUTHORITY = getContext().getPackageName();

		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_DOWNLOAD, DOWNLOAD);
		// The * accepts any text segment, so download item ids need not be numeric, while the #
		// patterns below accept digits only.
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_DOWNLOAD + "/*", DOWNLOAD_ID);
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_PUBDESCRIPTORS, PUBDESCRIPTORS);
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_PUBDESCRIPTORS + "/#", PUBDESCRIPTORS_ID);
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_PUBDESCRIPTORSFORDOWNLOAD, PUBDESCRIPTORS_FOR_DOWNLOAD);
		
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_METRIC, EVENT);
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_METRIC + "/#", EVENT_ID);
		
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_BILLING, BILLING);
		sUriMatcher.addURI(CONTENT_AUTHORITY, DBClasses.PATH_BILLING + "/#", BILLING_ID);


		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes give a dir MIME type and item codes give an item type.
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case DOWNLOAD:
			return DBClasses.DownloadEntry.CONTENT_TYPE;
		case DOWNLOAD_ID:
			return DBClasses.DownloadEntry.CONTENT_ITEM_TYPE;
		case PUBDESCRIPTORS:
			return DBClasses.PubDescriptorsEntry.CONTENT_TYPE;
		case PUBDESCRIPTORS_ID:
			return DBClasses.PubDescriptorsEntry.CONTENT_ITEM_TYPE;
		case EVENT:
			return DBClasses.EventEntry.CONTENT_TYPE;
		case EVENT_ID:
			return DBClasses.EventEntry.CONTENT_ITEM_TYPE;
		case BILLING:
			return DBClasses.BillingEntry.CONTENT_TYPE;
		case BILLING_ID:
			return DBClasses.BillingEntry.CONTENT_ITEM_TYPE;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String where, String[] args, String order) {
		UriArgs uriArgs = getUriMatchArguments(uri, proj, where, args, order);
		
		if (uriArgs.table == null) {
			throw new UnsupportedOperationException("Unknown table for uri: " + uri);
		}

		final SQLiteDatabase dB = mDBHelper.getReadableDatabase();
		// For the for-download uri the table is a comma list, so SQLite forms a cross join that
		// the caller's where must narrow.
		Cursor c = dB.query(uriArgs.table, uriArgs.proj, uriArgs.where, uriArgs.args, null, null, uriArgs.order);

		// Register to watch a content URI for changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert leaves -1, which the callers read from the returned uri as a failure.
		long id = -1;
		// Only the table and the match code are used here.
		UriArgs uriArgs = getUriMatchArguments(uri, null, null, null, null);
		
		if (uriArgs.table == null) {
			throw new UnsupportedOperationException("Unknown table for uri: " + uri);
		}

		final SQLiteDatabase dB = mDBHelper.getWritableDatabase();
		try{
			// The SQLException is caught below, so the notify is skipped and the -1 still goes
			// into the returned uri.
			id = dB.insertOrThrow(uriArgs.table, null, values);
			// Cursors watching this uri, or a row below it, requery, as their loaders expect.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		//Build return uri
		switch (uriArgs.uriMatch) {
		case DOWNLOAD:
			return  DBClasses.DownloadEntry.buildDownloadUri(String.valueOf(id));
		case PUBDESCRIPTORS:
			return  DBClasses.PubDescriptorsEntry.buildPubDescriptorsUri(String.valueOf(id));
		case EVENT:
			return  DBClasses.EventEntry.buildEventUri(String.valueOf(id));
		case BILLING:
			// BillingEntry's buildEventUri appends to the billing path, so the result is
			// billing/<id>.
			return  DBClasses.BillingEntry.buildEventUri(String.valueOf(id));
		default:
			throw new UnsupportedOperationException("Unknown table for uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		UriArgs uriArgs = getUriMatchArguments(uri, null, where, args, null);
		
		if (uriArgs.table == null) {
			throw new UnsupportedOperationException("Unknown table for uri: " + uri);
		}

		final SQLiteDatabase dB = mDBHelper.getWritableDatabase();
		// Observers are notified even when no row matched and count is 0.
		int count = dB.update(uriArgs.table, values, uriArgs.where, uriArgs.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		UriArgs uriArgs = getUriMatchArguments(uri, null, selection, selectionArgs, null);
		
		if (uriArgs.table == null) {
			throw new UnsupportedOperationException("Unknown table for uri: " + uri);
		}

		final SQLiteDatabase dB = mDBHelper.getWritableDatabase();
		// As in update, the count comes from SQLite and the notify runs whether or not any row was
		// removed.
		int count = dB.delete(uriArgs.table, uriArgs.where, uriArgs.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Starts from the caller's selection, arguments, order and projection, then applies the uri.
	 * Example: metric/7 matches EVENT_ID, which sets where to _id=? with args {7}, then falls
	 * through to EVENT for the Metric table.
	 */
	private UriArgs getUriMatchArguments(Uri uri, String[] preProjection, String preSelection, String[] preArgs, String preOrder) {
		UriArgs res = new UriArgs();
		res.where = preSelection;
		res.uriMatch = sUriMatcher.match(uri);
		res.args = preArgs;
		res.order = preOrder;
		res.proj = preProjection;

		// There is no default, so an unmatched uri leaves table null for the caller to reject.
		switch(res.uriMatch) {
		case DOWNLOAD:
			res.table = DBClasses.DownloadEntry.TABLE_NAME;
			break;
		case DOWNLOAD_ID:
			res.table = DBClasses.DownloadEntry.TABLE_NAME;
			// For a download item uri the id filter is used only when the caller passed none, so a
			// caller's own where or args replaces it.
			if (res.where == null) {
				res.where = DBClasses.DownloadEntry._ID + "=?";
			}
			if (res.args == null) {
				res.args = new String [] { DBClasses.DownloadEntry.getDownloadId(uri) };
			}
			break;
		case PUBDESCRIPTORS:
			res.table = DBClasses.PubDescriptorsEntry.TABLE_NAME;
			break;
		case PUBDESCRIPTORS_ID:
			res.table = DBClasses.PubDescriptorsEntry.TABLE_NAME;
			// The other item uris always overwrite the caller's where and args with the id filter.
			res.where = DBClasses.PubDescriptorsEntry._ID + "=?";
			res.args = new String [] { DBClasses.PubDescriptorsEntry.getPubDescriptorsId(uri) };
			break;
		// No break: the item case falls through and takes its table from the collection case below
		// it.
		case EVENT_ID:
			res.where = DBClasses.EventEntry._ID + "=?";
			res.args = new String [] { DBClasses.EventEntry.getEventId(uri) };
		case EVENT:
			res.table = DBClasses.EventEntry.TABLE_NAME;
			break;
		case BILLING_ID:
			res.where = DBClasses.BillingEntry._ID + "=?";
			res.args = new String [] { DBClasses.BillingEntry.getBillingId(uri) };
		case BILLING:
			res.table = DBClasses.BillingEntry.TABLE_NAME;
			break;
		case PUBDESCRIPTORS_FOR_DOWNLOAD:
			res.table = DBClasses.PubDescriptorsEntry.TABLE_NAME + ", " + DBClasses.DownloadEntry.TABLE_NAME;
			break;
		}
		return res;
	}
}
