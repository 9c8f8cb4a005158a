package com.galdaro.visor.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.galdaro.BuildConfig;

/**
 * Class that holds all the classes for now to make the access to the DB safer.
 */
public class DBClasses {
	/**
	 * These segments must match the routes registered in DBContentProvider.onCreate. Renaming one
	 * changes every content URI built from it.
	 */
	public static final String PATH_DOWNLOAD = "download";
	public static final String PATH_PUBDESCRIPTORS = "pubdescriptors";
	public static final String PATH_PUBDESCRIPTORSFORDOWNLOAD = "pubdescriptorsfordownload";
	public static final String PATH_METRIC= "metric";
	public static final String PATH_BILLING= "billing";
	private static final Uri BASE_URI = Uri.parse("content://" + BuildConfig.APPLICATION_ID);
	
	public static class DownloadEntry implements DownloadColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_DOWNLOAD).build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro."+PATH_DOWNLOAD;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro."+PATH_DOWNLOAD;

		/**
		 * Works on URIs from buildDownloadUri. On the collection URI it returns "download".
		 */
		public static String getDownloadId(Uri uri) {
			return uri.getLastPathSegment();
		}

		public static Uri buildDownloadUri(String downloadId) {
			return CONTENT_URI.buildUpon().appendPath(downloadId).build();
		}
	}
	
	public static class PubDescriptorsEntry implements PubDescriptorsColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_PUBDESCRIPTORS).build();
		/**
		 * The provider queries PubDescriptors and Descargas together without a join condition. The
		 * caller's selection must relate them, and shared names such as _id must be
		 * table-qualified.
		 */
		public static final Uri CONTENT_URI_PUBDESCRIPTORS_FOR_DOWNLOAD = BASE_URI.buildUpon().appendPath(PATH_PUBDESCRIPTORSFORDOWNLOAD).build();	
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro."+PATH_PUBDESCRIPTORS;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro."+PATH_PUBDESCRIPTORS;

		public static String getPubDescriptorsId(Uri uri) {
			return uri.getLastPathSegment();
		}

		public static Uri buildPubDescriptorsUri(String pubDescriptorsId) {
			return CONTENT_URI.buildUpon().appendPath(pubDescriptorsId).build();
		}
	}
	
	/**
	 * Class that represents the metrics to send to the server when necessary
	 */
	public static class EventEntry implements MetricColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_METRIC).build();
		/**
		 * Uses "event" rather than the "metric" path. getType returns these strings for metric
		 * URIs.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro.event";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro.event";

		public static String getEventId(Uri uri) {
			return uri.getLastPathSegment();
		}

		public static Uri buildEventUri(String eventId) {
			return CONTENT_URI.buildUpon().appendPath(eventId).build();
		}
	}
	
	/**
	 * Class that represents the Billing to the server when necessary
	 */
	public static class BillingEntry implements BillingColumns {
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_BILLING).build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galdaro."+PATH_BILLING;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galdaro."+PATH_BILLING;

		public static String getBillingId(Uri uri) {
			return uri.getLastPathSegment();
		}

		/**
		 * Builds a billing row URI. The provider's insert returns this for billing rows.
		 */
		public static Uri buildEventUri(String eventId) {
			return CONTENT_URI.buildUpon().appendPath(eventId).build();
		}
	}

	/**
	 * TABLE_NAME values are the SQLite table names. Existing databases keep the old names, so a
	 * rename needs an upgrade step.
	 */
	public interface DownloadColumns extends BaseColumns{
		public static final String TABLE_NAME = "Descargas";
		
		public static final String COLUMN_NAME_PUBNAME = "publicationname";
		public static final String COLUMN_NAME_EDITIONNAME = "editionname";
		public static final String COLUMN_NAME_PUBDATE = "publicationdate";
		public static final String COLUMN_NAME_ISSUEPATH = "issuepath";
		public static final String COLUMN_NAME_COVERPATH = "coverpath";
		public static final String COLUMN_NAME_DOWNLOADDATE = "downloaddate";
		public static final String COLUMN_NAME_READ = "read";
		/**
		 * Separate from _ID. PubDescriptors.downloadId is declared as a foreign key to this
		 * column, not to _ID.
		 */
		public static final String COLUMN_NAME_ID = "internalId";
		/** Boolean column type to tell if a PDF is locked or unlocked*/
		public static final String COLUMN_NAME_LOCKED = "locked";
		/** Integer column to tell what type of security is used in the PDF encryption*/
		public static final String COLUMN_NAME_PDFSECURITYVERSION = "pdfsecurityversion";
		public static final String COLUMN_NAME_PUBCTX = "pubctx";
	}
	
	public interface PubDescriptorsColumns extends BaseColumns{
		public static final String TABLE_NAME = "PubDescriptors";
		
		public static final String COLUMN_NAME_DOWNID = "downloadId";
		public static final String COLUMN_NAME_FILEURL = "fileurl";
		public static final String COLUMN_NAME_DOWNL = "downloaded";
		public static final String COLUMN_NAME_FILETYPE = "fileType";
		public static final String COLUMN_NAME_PRECSIZE = "precalculatedsize";
	}
	
	

	/**
	 * Column set for EventEntry, stored in the Metric table.
	 */
	public interface MetricColumns extends BaseColumns{
		public static final String TABLE_NAME = "Metric";
		
		/** TEXT column type to hold the JSON of the metric. */
		public static final String COLUMN_NAME_JSON = "json";
		/** DATE column type to hold the inserting date of the metric. */
		public static final String COLUMN_NAME_INSERT_DATE = "insert_date";
		/** BOOLEAN column type to know if the metric has been delivered to the server */
		public static final String COLUMN_NAME_DELIVERED = "delivered";
		/** TEXT column type that holds the position of the widget where this metric was executed */
		public static final String COLUMN_NAME_POSITION = "position";
		
	}
	
	public interface BillingColumns extends BaseColumns{
		public static final String TABLE_NAME = "Billing";
		
		public static final String COLUMN_NAME_DATE_BILLING = "date";
		/** TEXT column type for the sku of the product*/
		public static final String COLUMN_NAME_SKU_BILLING = "sku";
		
		/**
		 * Stored as TEXT, unlike the DATE column above.
		 */
		public static final String COLUMN_NAME_PUBDATE_BILLING = "pubdate";
		public static final String COLUMN_NAME_CONSUMED_BILLING = "consumed";

		/** TEXT column type for the json of the billing */
		public static final String COLUMN_NAME_JSON_BILLING = "json";
		/** TEXT column type for the signature of the billing */
		public static final String COLUMN_NAME_SIGNATURE_BILLING = "signature";
		/** TEXT column type for the type of the product: inapp, subs, google once */
		public static final String COLUMN_NAME_TYPE_BILLING = "type";
		/** BOOLEAN column type to know if the billing has been verified */
		public static final String COLUMN_NAME_VERIFIED_BILLING = "verified";
	}
	
}
