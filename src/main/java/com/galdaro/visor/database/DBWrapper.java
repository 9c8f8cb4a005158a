package com.galdaro.visor.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses.DownloadEntry;
import com.galdaro.visor.database.DBClasses.EventEntry;
import com.galdaro.visor.database.DBClasses.PubDescriptorsEntry;
import com.galdaro.visor.resourcesmanager.FileDescriptor;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.FileTypeEnum;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This is a wrapper of the content resolver to reduce the clutter
 */
public class DBWrapper {
	
	/**
	 * Every call goes through the application-wide resolver from VisorApp, so callers need no
	 * Context of their own.
	 */
	private static ContentResolver getContentResolver (){
		return VisorApp.getInstance().getContentResolver();
	}
	
	/**
	 * Inserts a header item into the downloads table (Descargas).
	 * Sets the internal id, the download date, the read and locked flags (both off)
	 * and the current PDF security version.
	 * @param pubctx The internal id of the publication
	 * @param databaseValues The remaining values of the row
	 * @return true if the row was inserted
	 */
	public static boolean insertDownload( String pubctx, ContentValues databaseValues){
		
		// Writes into the caller's ContentValues, replacing any internalId, date, read, locked or
		// security version it already held.
		databaseValues.put( "internalId", pubctx);
		databaseValues.put( "downloaddate", LangUtils.Date.dateToStringInISO8601(new Date(System.currentTimeMillis())) );
		databaseValues.put( "read", 0 ); //Not readed
		databaseValues.put( "locked", 0 ); //Not locked
		// The enum ordinal is what gets stored, so reordering the constants of that enum changes
		// the meaning of rows already saved.
		databaseValues.put("pdfsecurityversion", PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal());
		
		Uri res = getContentResolver().insert( DownloadEntry.CONTENT_URI, databaseValues);
		// The row counts as inserted only when the id read from the returned uri is not -1, the
		// fallback passed here.
		return LangUtils.Integer.valueOfWithDefaultValue(DownloadEntry.getDownloadId(res), -1) != -1;
		
	}
	
	/**
	 * Inserts children locations (actual file descriptors) into the PubDescriptors table.
	 * Needed downloadId associated with this set of file descriptors (from the downloads table).
	 * @param downloadId
	 * @param fileDescriptorList
	 */

	public static boolean insertFileDescriptors( String downloadId, List<FileDescriptor> fileDescriptorList){
		
		// Only the last insert decides the result, so an empty list returns false.
		Uri insert = null;
		ContentResolver cs = getContentResolver();
		for(FileDescriptor f : fileDescriptorList){
			
			ContentValues cv = new ContentValues();
			cv.put( "downloaded", f.isDownloaded());
			cv.put( "fileurl", f.getIdent());
			cv.put( "fileType", f.getFileType().name());
			cv.put( "precalculatedsize", f.getPrecalculatedSize());
			cv.put( "downloadId", downloadId);
			
			insert = cs.insert( PubDescriptorsEntry.CONTENT_URI, cv );
			
			// Each descriptor receives its new row id, or -1 when none can be read from the uri;
			// update() later addresses the row by this id.
			f.setId(LangUtils.Integer.valueOfWithDefaultValue(PubDescriptorsEntry.getPubDescriptorsId(insert),-1));
			
		}
        return insert != null;
    }

	/**
	 * Selects children locations (actual file descriptors) from the PubDescriptors table.
	 * Needed downloadId associated with this set of file descriptors (from the downloads table).
	 * @param downloadId The downloadId (from the downloads table)
	 * @param output    A list where to place the results to
	 */
	public static boolean selectFileDescriptors(final String downloadId, final List<FileDescriptor> output){

        // True whenever the query returns a cursor, even with no rows. Results are appended to
        // output, which is not cleared first.
        boolean success = false;
        ContentResolver cs = getContentResolver();
        String []fields = new String []{
                "_id",
                "downloaded",
                "fileurl",
                "fileType",
                "precalculatedsize",
        };
        String query = "downloadId" +"=?";
        String [] params = new String [] {downloadId};
        Cursor cursor = cs.query(PubDescriptorsEntry.CONTENT_URI,fields,query,params,null);

        if(cursor != null ){

            int idDownloadIdColumn =  0;
            int idFileURLColumn = 0;
            int idDownloadedColumn = 0;
            int idFileTypeColumn = 0;
            int idPrecalculatedSize = 0;



            // Column indices are looked up only when there is at least one row.
            if(cursor.moveToFirst()){
                idDownloadIdColumn  =  cursor.getColumnIndex("_id");
                idFileURLColumn 	=  cursor.getColumnIndex("fileurl");
                idDownloadedColumn	=  cursor.getColumnIndex("downloaded");
                idFileTypeColumn	=  cursor.getColumnIndex("fileType");
                idPrecalculatedSize =  cursor.getColumnIndex("precalculatedsize");



                do{
                    FileDescriptor fileDescriptor = new FileDescriptor();

                    // The boolean put by insertFileDescriptors is stored as 1 or 0, hence the
                    // comparison with 1.
                    fileDescriptor.setDownloaded(	cursor.getInt(idDownloadedColumn) == 1 );
                    fileDescriptor.setIdent( 		cursor.getString(idFileURLColumn));
                    // fileType is stored with name(), so renaming a FileTypeEnum constant makes
                    // valueOf throw IllegalArgumentException for existing rows.
                    fileDescriptor.setFileType( 	FileTypeEnum.valueOf(cursor.getString(idFileTypeColumn)));
                    fileDescriptor.setPrecalculatedSize( cursor.getLong(idPrecalculatedSize));
                    fileDescriptor.setId(cursor.getInt(idDownloadIdColumn));

                    output.add(fileDescriptor);

                } while(cursor.moveToNext());
            }
            success = true;
            cursor.close();
        }

        return success;

	}

    /**
     * Delete completely all related data about a set of publications
     * @param pubctx
     */

    public static void deletePublicationsById( String [] pubctx) {
        // A null array becomes an empty argument list, and with it an empty IN list.
        final String [] pubctxArgs = selectionArgsOf( pubctx );
        final String pubctxPlaceholders = placeholdersFor( pubctxArgs );
        final ContentResolver contentResolver = getContentResolver();

        final String deletePublicationQuery = "internalId" + " IN (" + pubctxPlaceholders + ")";
        // The same arguments serve both deletes because descriptor rows carry the publication's
        // internalId as their downloadId.
        final String deleteDescriptorQuery = "downloadId" + " IN (" + pubctxPlaceholders + ")";

        contentResolver.delete(DownloadEntry.CONTENT_URI, deletePublicationQuery, pubctxArgs);
        contentResolver.delete(PubDescriptorsEntry.CONTENT_URI, deleteDescriptorQuery, pubctxArgs);


}
	

    /**
     * Delete completely all related data about a publication
     * @param pubctx
     */
    public static void deletePublicationById( String pubctx) {

        final ContentResolver contentResolver = getContentResolver();

        // With LIKE, '%' and '_' in the id act as wildcards and SQLite compares ASCII letters
        // case-insensitively.
        final String deletePublicationQuery = "internalId" + " LIKE ?";
        final String deleteDescriptorQuery = "downloadId" + "  LIKE ?";

        // String.valueOf turns a null id into the text "null".
        contentResolver.delete(DownloadEntry.CONTENT_URI, deletePublicationQuery, new String [] {String.valueOf(pubctx)});
        contentResolver.delete(PubDescriptorsEntry.CONTENT_URI, deleteDescriptorQuery, new String [] {String.valueOf(pubctx)});

	}

    /**
     * Return an IDS list of publications following some policy to detect those who have to be deleted
     *
     * @param column Column used to make the calculation (download date or publication date)
     * @param lapseOfDays Validity of days.
     * @param idsNotToDelete An array with the Ids of the publications that shouldn't be deleted
     * @return The ids of the publications found
     */
    public static String[] getPublicationsIDs(String column, int lapseOfDays, String[] idsNotToDelete){

        ContentResolver contentResolver = getContentResolver();
        String [] pubIds = new String[0];

        String [] idsNotToDeleteArgs = selectionArgsOf( idsNotToDelete );
        String idNotExcluded =  "internalId" + " NOT IN (" + placeholdersFor( idsNotToDeleteArgs ) + ")";

        // column is pasted into the SQL as text, so it must be a column name holding dates
        // strftime can parse. Integer division truncates: 2.9 days counts as 2, so with
        // lapseOfDays 2 the row is not yet selected.
        String lapseTime = "((" + "strftime('%s','now') - strftime('%s',"+column+")" + ")/ 60 /60 /24) >";
        final String lapseCount = lapseTime+String.valueOf(lapseOfDays); //diff in days

        // Select unlocked, not excluded publications older than the lapse of days.

        Cursor c = contentResolver.query(DownloadEntry.CONTENT_URI,new String []{"internalId"},"locked" + "=0 AND " + idNotExcluded+" AND "+lapseCount,idsNotToDeleteArgs,null);

        // Sized from the row count and filled by cursor position, so every slot matches one row.
        pubIds = new String[c.getCount()];
        while(c.moveToNext()){
            pubIds[c.getPosition()] = c.getString(0);
        }

        c.close();

        return pubIds;

    }

    /**
     * Sets a concrete publication as locked.
     *
     * @param pubID
     * @param locked
     */
    public static void setPublicationLocked(String pubID, boolean locked){

        ContentResolver contentResolver = getContentResolver();
        ContentValues contentValues =  new ContentValues();
        // Stored as 1 or 0; getPublicationsIDs selects only rows with 0.
        contentValues.put("locked", locked?1:0);
        contentResolver.update(DownloadEntry.CONTENT_URI, contentValues, "internalId" + " LIKE ?", new String [] {String.valueOf(pubID)});

    }

    /**
     * Updates the downloaded flag of a particular FileDescriptor record.
     * @param file FileDescriptor.
     * @return true if exactly one record was updated
     */
    public static boolean update( FileDescriptor file){

        ContentValues contentValues =  new ContentValues();
        contentValues.put( "downloaded", file.isDownloaded());
        // The row is addressed by the id set on the descriptor at insert time. Returns true only
        // when exactly one row changed.
        int updated = getContentResolver().update(PubDescriptorsEntry.buildPubDescriptorsUri(String.valueOf(file.getId())), contentValues, null, null);
        return updated == 1;

    }

    /**
     * Sets the read flag of the download with the given id.
     * @param id
     */

    public static void markDummyAsRead(String id) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("read", 1);
        getContentResolver().update(DownloadEntry.CONTENT_URI, contentValues, "internalId" + "=?", new String[]{id});

    }
	
	/**
	 * Get the security version associated with this downloadId.
	 * @param downloadId The id of the download used to downloaded a publication.
	 * @return The Security Version (the current one if not found)
	 */
	public static int getSecurityVersionFor(final String downloadId) {
        int pdfSecurityType = PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal();

        // Requested with the table prefix but read back by the bare column name below.
        final String query = "Descargas."+"pdfsecurityversion";
        Cursor cursor = getContentResolver().query(DownloadEntry.CONTENT_URI,  new String [] {query}, "internalId"+"=?", new String []{downloadId},null);


        //If the query fails keep the current version
        if(cursor == null || !cursor.moveToFirst() || cursor.getCount() <=0) {
            LogUtils.debugLog("", "\u00bfNo se encontro una publicaci\u00f3n descargada con id " + downloadId);
        }else {
            pdfSecurityType = cursor.getInt(cursor.getColumnIndex("pdfsecurityversion"));
        }

        if(cursor != null) {
            cursor.close();
        }

            return pdfSecurityType;
        }


    /**
     * Get the State of one download. Only QUERYING DB without downloaded files.
     * @param pubctx The publication id
     * @return State of download based on DB info
     */
    public static DownloadStates getStateForDownload(String pubctx){

        // NONE when the publication has no descriptor rows, READ when all are downloaded,
        // NEED_RESUME at the first one that is not. Flags 1, 0, 1 give NEED_RESUME.
        DownloadStates res = DownloadStates.NONE;

        final String query = "PubDescriptors."+"downloaded";
        Cursor cursor = getContentResolver().query(PubDescriptorsEntry.CONTENT_URI,  new String [] {query}, "downloadId"+"=?", new String[] {pubctx},null);

        if(cursor != null){
            if(cursor.moveToFirst() && cursor.getCount()>0){
                int downlIndex = cursor.getColumnIndex("downloaded");
                res = DownloadStates.READ;
                do{
                    if(cursor.getInt(downlIndex) == 0) {
                        res = DownloadStates.NEED_RESUME;
                        break;
                    }
                }while(cursor.moveToNext());
            }

            cursor.close();
        }



		return res;
	}

    /**
     * Copies the values one by one; a null array gives an empty array and null entries become
     * "null".
     */
    private static String[] selectionArgsOf(String[] values) {
        if (values == null) {
            return new String[0];
        }
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Three arguments give "?, ?, ?"; none gives an empty string.
     */
    private static String placeholdersFor(String[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Removes every row of the descriptor, download and event tables, descriptors first.
     */
    public static void reset(){
        getContentResolver().delete(PubDescriptorsEntry.CONTENT_URI,null,null);
        getContentResolver().delete(DownloadEntry.CONTENT_URI,null,null);
        getContentResolver().delete(EventEntry.CONTENT_URI,null,null);
    }
}
