/*
 * Runs ProgressiveDownload against a local HTTP server started before each test. The server serves
 * only the bytes put in mFiles and answers 404 for any other path. The test registers itself as an
 * observer of the ProgressiveDownload singleton and records each status reported for its ID, and
 * awaitEnd blocks until a finished status arrives. The first run is given a descriptor list with
 * one file missing on the server, so it must fail and be left in NEED_RESUME. The file is then
 * served and the same id is started again, and the test checks the resumed run, the requests made,
 * the unzipped output and the locked PDF.
 */
package com.galdaro.visor.resourcesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.FileTypeEnum;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.FilesDescriptorStatus;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.HttpResponseException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pdftron.PDF.PDFDoc;

@RunWith(RobolectricTestRunner.class)
public class ProgressiveDownloadTest implements Observer {

	/**
	 * ID and DIR name the same edition: the id joins the four parts with underscores, and the
	 * folder uses them as path segments; update records statuses only for this ID.
	 */
	private static final String ID = "s_t_p_d";
	private static final String DIR = "quioscos/s/t/p/d";

	/**
	 * Created per test on port 0, so url() reads the chosen port back from the bound address.
	 */
	private HttpServer mServer;
	/**
	 * Concurrent because the server's handler thread reads it while the test thread adds r.zip
	 * between the two runs.
	 */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Request paths in arrival order, written on the server's thread and guarded by synchronizing
	 * on the list itself.
	 */
	private final List<String> mRequests = new ArrayList<String>();
	/**
	 * Guarded by this object's monitor: update and awaitEnd are synchronized, and the test clears
	 * the list inside synchronized (this).
	 */
	private final List<ObserverValue.Status> mStatuses = new ArrayList<ObserverValue.Status>();
	private ObserverValue mLast;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free loopback port; a backlog of 0 leaves the queue length
		// to the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				synchronized (mRequests) {
					mRequests.add(path);
				}
				byte[] body = mFiles.get(path);
				// A length of -1 tells HttpExchange there is no body, which is used for the 404; a
				// 200 declares the exact byte count.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		mServer.start();
		// Registered before any test calls start, so the first status, WAITING, is not missed.
		ProgressiveDownload.getInstance().addObserver(this);
	}

	@After
	public void stopServer() {
		ProgressiveDownload.getInstance().deleteObserver(this);
		mServer.stop(0);
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		mLast = (ObserverValue) data;
		if (ID.equals(mLast.getId())) {
			mStatuses.add(mLast.getStatus());
		}
	}

	/**
	 * Polls for up to 20 s of real time; wait releases the monitor so update can add statuses
	 * meanwhile. On timeout it returns whatever mLast holds and the caller's asserts fail instead.
	 */
	private synchronized ObserverValue awaitEnd() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !mStatuses.contains(ObserverValue.Status.FINISHED_SUCCESS)
				&& !mStatuses.contains(ObserverValue.Status.FINISHED_FAILED)) {
			// A timed wait is used because update never calls notify.
			wait(100);
		}
		return mLast;
	}

	/**
	 * Builds a one-entry zip in memory; close writes the central directory, so it must come before
	 * toByteArray.
	 */
	private static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.close();
		return bytes.toByteArray();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	@Test
	public void downloadsUnzipsLocksAndResumesAfterAFailure() throws Exception {
		// A one-page PDF made with PDFBox, served inside 1.zip as 1.pdf.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.save(pdf);
		doc.close();
		mFiles.put("/issue/1.zip", zip("1.pdf", pdf.toByteArray()));
		// r.zip is missing: the first run fails after the item
		ProgressiveDownload.ProviderFilesDescriptor provider = new ProgressiveDownload.ProviderFilesDescriptor() {
			@Override
			public void newFilesDescriptor(FilesDescriptorStatus status) {
				status.getListFileDescriptor().add(new FileDescriptor(url("/issue/1.zip"), 1000, FileTypeEnum.ITEM));
				status.getListFileDescriptor().add(new FileDescriptor(url("/issue/r.zip"), 500, FileTypeEnum.OTHERS));
			}

			@Override
			public void saveDataBase(FilesDescriptorStatus status) {
				ContentValues values = new ContentValues();
				values.put("issuepath", "s/t/p/d/issue.xml");
				// The download row is keyed by the call id and points at issue.xml inside the
				// edition folder.
				DBWrapper.insertDownload(status.getCallId(), values);
			}

			@Override
			public void downloadCover() {
			}
		};

		ProgressiveDownload.getInstance().start(ID, DIR, provider);
		ObserverValue last = awaitEnd();
		// The item download reports READY_FOR_READING before the 404 on r.zip ends the run as
		// FINISHED_FAILED, and that failure's exception is the last value.
		assertEquals(Arrays.asList(ObserverValue.Status.WAITING, ObserverValue.Status.STARTING_OPERATION,
				ObserverValue.Status.TOTAL_SIZE, ObserverValue.Status.DOWNLOADING,
				ObserverValue.Status.READY_FOR_READING, ObserverValue.Status.FINISHED_FAILED), mStatuses);
		assertTrue(last.getValue() instanceof HttpResponseException);
		assertEquals(DownloadStates.NEED_RESUME, ProgressiveDownload.getInstance().getStateForId(ID));

		// resuming takes the missing file from the database, not from the provider
		mFiles.put("/issue/r.zip", zip("r.txt", "recurso".getBytes("UTF-8")));
		synchronized (this) {
			// Cleared under the monitor because update may still be called from another thread.
			mStatuses.clear();
		}
		ProgressiveDownload.getInstance().start(ID, DIR, provider);
		awaitEnd();
		assertEquals(Arrays.asList(ObserverValue.Status.WAITING, ObserverValue.Status.STARTING_OPERATION,
				ObserverValue.Status.TOTAL_SIZE, ObserverValue.Status.DOWNLOADING,
				ObserverValue.Status.FINISHED_SUCCESS), mStatuses);
		// 1.zip is fetched once; r.zip is fetched by the failed run and again by the resumed one,
		// so the resume does not fetch the item again.
		assertEquals(Arrays.asList("/issue/1.zip", "/issue/r.zip", "/issue/r.zip"), mRequests);
		assertEquals(DownloadStates.READ, ProgressiveDownload.getInstance().getStateForId(ID));

		String folder = ResourcesManager.getInstance().getQuioscosLocalPath() + "s/t/p/d/";
		assertTrue(new File(folder + "r.txt").exists());
		// The downloaded archive is removed once extracted.
		assertFalse(new File(folder + "1.zip").exists());
		// the stored page opens only with the install's password
		assertFalse(new PDFDoc(folder + "1.pdf").initSecurityHandler());
		// Opening through the default security factory gives a document whose first page has a
		// positive width, showing the content can be read once unlocked.
		PDFDoc unlocked = PDFSecurityFactory.createDefaultSecurity().unlock(folder + "1.pdf");
		assertTrue(unlocked.getPage(1).getPageWidth() > 0);
	}
}
