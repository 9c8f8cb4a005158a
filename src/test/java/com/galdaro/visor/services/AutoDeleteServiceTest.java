/*
 * Checks that one run of AutoDeleteService's onHandleIntent removes the download rows and edition
 * folders older than the configured lapse. Preferences switch auto-delete on, give the lapse in
 * days and choose the date to compare. Going by the tests, type "0" compares the download date and
 * type "1" the publication date.
 */
package com.galdaro.visor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.LangUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoDeleteServiceTest {

	/**
	 * Formats now minus days times 86,400,000 ms as ISO 8601; for example 7 gives the same time
	 * one week back.
	 */
	private static String daysAgo(long days) {
		return LangUtils.Date.dateToStringInISO8601(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * The publication date defaults to today, so only the download date varies.
	 */
	private static void insert(String id, long downloadedDaysAgo) {
		insert(id, downloadedDaysAgo, 0);
	}

	/**
	 * Inserts a download row through the content resolver and creates its s/t/p/<id> folder, so
	 * the tests can see whether the folder is deleted with the row.
	 */
	private static void insert(String id, long downloadedDaysAgo, long publishedDaysAgo) {
		ContentValues values = new ContentValues();
		values.put("internalId", id);
		values.put("issuepath", "s/t/p/" + id + "/issue.xml");
		values.put("downloaddate", daysAgo(downloadedDaysAgo));
		values.put("publicationdate", daysAgo(publishedDaysAgo));
		values.put("locked", 0);
		values.put("pubctx", "{}");
		VisorApp.getInstance().getContentResolver().insert(DBClasses.DownloadEntry.CONTENT_URI, values);
		new File(ResourcesManager.getInstance().getQuioscosLocalPath() + "s/t/p/" + id).mkdirs();
	}

	@Test
	public void deletesEditionsDownloadedBeforeTheLapse() {
		VisorApp app = VisorApp.getInstance();
		// commit writes synchronously, so the service reads these values.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_auto_delete", true)
				.putString("pref_key_auto_delete_time_lapse", "5").putString("pref_key_auto_delete_date_type", "0")
				.commit();
		// With a lapse of 5 days, "old" (7 days) is past it and "new" (1 day) is within it.
		insert("old", 7);
		insert("new", 1);

		AutoDeleteService service = Robolectric.buildService(AutoDeleteService.class).create().get();
		// Called directly, so the deletion has finished before the query below.
		service.onHandleIntent(new Intent("com.galdaro.action.FOO"));

		Cursor c = app.getContentResolver().query(DBClasses.DownloadEntry.CONTENT_URI, new String[] { "internalId" },
				null, null, null);
		List<String> left = new ArrayList<String>();
		while (c.moveToNext()) {
			left.add(c.getString(0));
		}
		c.close();
		assertArrayEquals(new String[] { "new" }, left.toArray());
		String quioscos = ResourcesManager.getInstance().getQuioscosLocalPath();
		// The folder goes with its row, and the folder of the kept edition stays.
		assertFalse(new File(quioscos + "s/t/p/old").exists());
		assertTrue(new File(quioscos + "s/t/p/new").exists());
	}

	@Test
	public void byPublicationDateAnEditionPublishedBeforeTheLapseGoesThoughDownloadedToday() {
		VisorApp app = VisorApp.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_auto_delete", true)
				.putString("pref_key_auto_delete_time_lapse", "15").putString("pref_key_auto_delete_date_type", "1")
				.commit();
		// "old" was downloaded today but published 20 days ago, past the 15-day lapse; "new" was
		// downloaded 20 days ago but published yesterday. With type "1" only "new" may remain.
		insert("old", 0, 20);
		insert("new", 20, 1);

		Robolectric.buildService(AutoDeleteService.class).create().get().onHandleIntent(new Intent("com.galdaro.action.FOO"));

		Cursor c = app.getContentResolver().query(DBClasses.DownloadEntry.CONTENT_URI, new String[] { "internalId" },
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("new", c.getString(0));
		assertFalse(c.moveToNext());
		c.close();
	}
}
