/*
 * Migrates the Descargas table in three steps: it adds a locked column set to 0, rebuilds the
 * table through a backup copy with a fixed column list, then rewrites downloaddate and
 * publicationdate from millisecond strings into formatted dates. onUpgrade fixes this order,
 * because the date rewrite reads the rebuilt table and keys each update by internalId.
 */
package com.galdaro.visor.database.upgrade.policies;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.upgrade.UpgradeDB;
import com.galdaro.visor.utils.LangUtils;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class AntDBUpgradePolicy implements UpgradeDB{

    public static final String SQL_ADD_COLUMN_LOCKED = "ALTER TABLE " + "Descargas" + " ADD COLUMN " + "locked INTEGER";
    public static final String SQL_UPDATE_LOCKED_COLUMN = "UPDATE " + "Descargas" + " SET "+"locked" + "=0";
    /**
     * Target schema for Descargas after this step; dropColumnSection recreates the table from it.
     */
    public static final String SQL_CREATE_DOWNLOAD_TABLE =
            "CREATE TABLE Descargas ("
                    +		"_id INTEGER PRIMARY KEY, "
                    +		"publicationname TEXT, "
                    +		"editionname TEXT, "
                    +		"internalId TEXT, "
                    +		"publicationdate DATE, "
                    +		"issuepath TEXT, "
                    +		"coverpath TEXT, "
                    +		"downloaddate DATE, "
                    +		"read INTEGER, "
                    +		"locked INTEGER, "
                    +		"pubctx TEXT"
                    +" )";
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        
        // The column must exist before the UPDATE that sets it to 0 on every existing row.
        db.execSQL(SQL_ADD_COLUMN_LOCKED);
        db.execSQL(SQL_UPDATE_LOCKED_COLUMN);
        dropColumnSection(db);
        convertDateTypeColumns(db);
    }
    
    private void dropColumnSection(final SQLiteDatabase db) {
        
        //Rebuild the downloads table through a backup table to change its schema.
        
        
        db.execSQL("CREATE TABLE t1_backup "
                +"("
                + "_id INTEGER PRIMARY KEY, "
                + "publicationname TEXT, "
                + "editionname TEXT, "
                + "internalId TEXT, "
                + "publicationdate DATE, "
                + "issuepath TEXT, "
                + "coverpath TEXT, "
                + "downloaddate DATE, "
                + "read INTEGER, "
                + "locked INTEGER, "
                + "pubctx TEXT"
                +");");
        
        // Copies rows by explicit column names, so only the listed columns carry over from the old
        // table into the backup.
        db.execSQL("INSERT INTO t1_backup ("
                + "_id, "
                + "publicationname, "
                + "editionname, "
                + "internalId, "
                + "publicationdate, "
                + "issuepath, "
                + "coverpath, "
                + "downloaddate, "
                + "read, "
                + "pubctx"
                + ") "
                + "SELECT "
                + "_id, "
                + "publicationname, "
                + "editionname, "
                + "internalId, "
                + "publicationdate, "
                + "issuepath, "
                + "coverpath, "
                + "downloaddate, "
                + "read, "
                + "pubctx"
                
                +" FROM " + "Descargas" + ";");
        db.execSQL("DROP TABLE " +"Descargas");
        db.execSQL(SQL_CREATE_DOWNLOAD_TABLE);
        // SELECT * relies on t1_backup and the recreated Descargas declaring the same columns in
        // the same order.
        db.execSQL("INSERT INTO " +"Descargas" +" SELECT * FROM t1_backup;");
        db.execSQL("DROP TABLE t1_backup");
        
        
        
        
    }
    
    private void convertDateTypeColumns(final SQLiteDatabase db){
        
        String[] coloumnsForUpdate = {
            "downloaddate",
            "publicationdate"
        };
        
        
        // All dates are read first and written afterwards, so the read cursor is already closed
        // when any update runs.
        Map<String,ContentValues> rows = getAllPublications(db,coloumnsForUpdate);
        updateTable(db,rows,coloumnsForUpdate);
    }
    
    /**
     * 
     * @param rows publication's IDs and content values to updating.
     * @param columnsUpdated column's name to updating
     */
    
    private void updateTable(SQLiteDatabase db, Map<String, ContentValues> rows, String [] columnsUpdated ){

        // Runs one update per publication and writes only the converted date columns held in its
        // ContentValues.
        for(String id : rows.keySet()){
            ContentValues values = rows.get(id);
            db.update("Descargas", values, "internalId" + "=?", new String [] {id});
        }

    }
    
    
    private Map<String, ContentValues> getAllPublications(SQLiteDatabase db, String[] columnsSearched){

        // Column 0 is internalId and the searched columns follow it, so for downloaddate and
        // publicationdate the projection is internalId, downloaddate, publicationdate, and cursor
        // index i+1 matches columnsSearched[i].
        String[] columns = new String[columnsSearched.length+1];
        columns[0] = "internalId";

        for(int i =1; i < columns.length;i++) {
            columns[i] = columnsSearched[i-1];
        }

        // Empty selection and grouping strings add no WHERE or GROUP BY clause, so every row is
        // read.
        Cursor c = db.query("Descargas",columns,"",new String [0],"","","");
        Map<String, ContentValues> rows = new HashMap<String, ContentValues>();

        try {
        while(c.moveToNext()){

            ContentValues contentValues = new ContentValues();
            for(int i = 0;i < columnsSearched.length;i++){
                contentValues.put(columns[i+1],formatDate(c.getString(i+1)));
            }
            // Keyed by internalId, which updateTable later matches with internalId=?.
            rows.put(c.getString(0), contentValues);

        }
        } finally {
            c.close();
        }

        return rows;


    }
    
    /**
     * Parses the stored text as milliseconds since the epoch and passes that Date to LangUtils for
     * formatting; for example, "0" becomes the epoch instant. A value that is not a whole number
     * makes Long.parseLong throw.
     */
    private String formatDate(String date){
        return LangUtils.Date.dateToStringInISO8601(new Date(Long.parseLong(date)));
    }

}
