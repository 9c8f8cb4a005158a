/*
 * Adds a pdfsecurityversion column set to the current security version on every download. It then
 * removes each publication that still has a descriptor with downloaded = 0, deleting its issue
 * files and its Descargas and PubDescriptors rows. All steps share one transaction.
 */
package com.galdaro.visor.database.upgrade.policies;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galdaro.visor.database.upgrade.UpgradeDB;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.security.PDFSecurityFactory;

public class BeeDBUpgradePolicy implements UpgradeDB {

    public static final String SQL_UPDATE_LOCKED_COLUMN = "UPDATE " + "Descargas" + " SET "  + "pdfsecurityversion" + "= "+ PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal();
    public static final String SQL_ADD_COLUMN_LOCKED = "ALTER TABLE " + "Descargas" + " ADD COLUMN " + "pdfsecurityversion" + " INTEGER";
    public static final String SQL_DELETE_DOWNLOAD_PAUSED = "DELETE FROM " + "Descargas" + " WHERE " + "internalId" +" IN (?) ";
    public static final String SQL_DELETE_DESCRIPTORS_DOWNLOADID ="DELETE FROM " + "PubDescriptors" + " WHERE " + "downloadId" +" IN (?)";
    @Override
    public void onUpgrade(SQLiteDatabase db) {
            // If setTransactionSuccessful is not reached, endTransaction rolls back, so an
            // exception in any step undoes this whole upgrade step.
            db.beginTransaction();
        try {
            db.execSQL(SQL_ADD_COLUMN_LOCKED);
            db.execSQL(SQL_UPDATE_LOCKED_COLUMN);
            deletePublicationsPaused(db);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Removes publications that have downloads in paused mode
     * @param db
     */
    private void deletePublicationsPaused(SQLiteDatabase db){

        String ids  = getPublicationsDownloadedPaused(db);

        // ids is null when no paused descriptor exists; isEmpty covers both null and empty text
        // and skips the deletes.
        if(!TextUtils.isEmpty(ids)){
            // Must run before the row deletes, because it reads issuepath from the Descargas rows
            // that are about to be removed.
            deleteResourcesPublicationPaused(db,ids);
            // The ? is replaced as text, not bound, so the whole quoted list lands inside IN
            // (...).
            db.execSQL(SQL_DELETE_DOWNLOAD_PAUSED.replace("?",ids));
            db.execSQL(SQL_DELETE_DESCRIPTORS_DOWNLOADID.replace("?",ids));
        }
    }

    private void deleteResourcesPublicationPaused(SQLiteDatabase db, String ids) {

        final Cursor cursor = db.query(
                "Descargas",
                new String []{"issuepath"},
                "internalId"+" IN ( "+ids+" )",
                new String []{},
                null,null,null
        );

        if(cursor != null && cursor.moveToFirst()){
            do{
                ResourcesManager.getInstance().deleteDummy(cursor.getString(0));
            }while(cursor.moveToNext());
        }
        if(cursor != null){
            cursor.close();
        }
    }


    private String getPublicationsDownloadedPaused(SQLiteDatabase db){

        String result = null;
        // Grouping by downloadId returns each paused download once, even when several of its files
        // are unfinished.
        Cursor cursor = db.query("PubDescriptors", new String [] {"downloadId"}, "downloaded"+"=?", new String[] {"0"}, "downloadId",null,null);
        if(cursor != null && cursor.moveToFirst()){
            String ids = "";
            do{
                // sqlEscapeString quotes and escapes each id, so ids a and b build ",'a','b'", and
                // substring(1) drops the leading comma to give "'a','b'".
                ids+=","+ DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(0)));
            } while( cursor.moveToNext());
            result = ids.substring(1);
        }
        if(cursor != null){
            cursor.close();
        }


        return result;

    }

}
