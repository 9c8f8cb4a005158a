/*
 * Exercises DBHelper's schema through two paths. A fresh database opens at version 3, and
 * DBWrapper stores a download row with its default read, locked and security version values. A
 * hand-built version 1 database is upgraded in place. The upgrade keeps only the fully downloaded
 * edition, turns epoch-millisecond dates into ISO text and adds the PDF security column. It also
 * deletes the paused download's descriptors and its folder under the local kiosk path.
 */
package com.galdaro.visor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.security.PDFSecurityFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void createsVersion3AndStoresADownloadThroughTheProvider() {
		VisorApp app = VisorApp.getInstance();
		// The first getWritableDatabase runs onCreate, so the version read is the one DBHelper
		// sets.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		assertEquals(3, db.getVersion());

		ContentValues values = new ContentValues();
		values.put("issuepath", "s/t/p/d/issue.xml");
		// The first insert gets row id 1 in the empty table. The second call puts _id 1 in the
		// values, so the conflict makes insertDownload return false instead of throwing.
		assertTrue(DBWrapper.insertDownload("s_t_p_d", values));
		values.put("_id", 1);
		assertFalse("the row id is taken", DBWrapper.insertDownload("s_t_p_d", values));
		Cursor c = db.rawQuery("SELECT read, locked, pdfsecurityversion FROM Descargas WHERE internalId='s_t_p_d'", null);
		assertTrue(c.moveToFirst());
		// read and locked default to 0 for a row that did not set them.
		assertEquals(0, c.getInt(0));
		assertEquals(0, c.getInt(1));
		// New rows default to the PDF_PASSWORD ordinal as their security version.
		assertEquals(PDFSecurityFactory.PDFSecurityType.PDF_PASSWORD.ordinal(), c.getInt(2));
		c.close();
		// A row with only its issue path set reads as state NONE.
		assertEquals(DownloadStates.NONE, DBWrapper.getStateForDownload("s_t_p_d"));
	}

	@Test
	public void upgradesVersion1DroppingPausedDownloads() {
		VisorApp app = VisorApp.getInstance();
		// The databases folder may not exist yet in a fresh test, hence mkdirs before opening.
		File path = app.getDatabasePath("v1.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// v1 schema: no locked nor pdfsecurityversion, dates as epoch ms
		db.execSQL("CREATE TABLE Descargas (_id INTEGER PRIMARY KEY, publicationname TEXT, editionname TEXT, "
				+ "internalId TEXT, publicationdate DATE, issuepath TEXT, coverpath TEXT, downloaddate DATE, "
				+ "read INTEGER, pubctx TEXT)");
		db.execSQL("CREATE TABLE PubDescriptors (_id INTEGER PRIMARY KEY, downloadId TEXT, fileurl TEXT, "
				+ "downloaded INTEGER, fileType INTEGER, precalculatedsize INTEGER)");
		// 'done' is read (1) with downloaddate 86400000 ms; 'paused' has both dates at 0.
		db.execSQL("INSERT INTO Descargas (internalId, issuepath, publicationdate, downloaddate, read) VALUES "
				+ "('done', 'x/done/issue.xml', '0', '86400000', 1), ('paused', 'x/paused/issue.xml', '0', '0', 0)");
		// One of 'paused''s two descriptors has downloaded 0, which marks it as the unfinished
		// download the upgrade removes, along with all of its descriptors.
		db.execSQL("INSERT INTO PubDescriptors (downloadId, downloaded) VALUES ('done', 1), ('paused', 1), ('paused', 0)");
		db.setVersion(1);
		// The folder of the paused edition's issuepath under the local kiosk path; the upgrade
		// must delete it.
		File pausedFolder = new File(ResourcesManager.getInstance().getQuioscosLocalPath() + "x/paused");
		pausedFolder.mkdirs();

		// Calls onUpgrade directly, from 1 to the current version, on the already open database.
		new DBHelper(app).onUpgrade(db, 1, DBHelper.DATABASE_VERSION);

		Cursor c = db.rawQuery("SELECT internalId, downloaddate, pdfsecurityversion FROM Descargas", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("done", c.getString(0));
		// 86400000 ms is exactly 24 hours, so the converted text is midnight UTC of the day after
		// the epoch, with milliseconds.
		assertEquals("1970-01-02T00:00:00.000Z", c.getString(1));
		assertEquals(PDFSecurityFactory.PDFSecurityType.PDF_PASSWORD.ordinal(), c.getInt(2));
		c.close();
		c = db.rawQuery("SELECT downloadId FROM PubDescriptors", null);
		// Only the single descriptor of 'done' remains.
		assertEquals(1, c.getCount());
		c.close();
		assertFalse(pausedFolder.exists());
		db.close();
	}
}
