/*
 * Checks that MASSenderThread keeps queued events when the server refuses an upload. A local HTTP
 * server records each request body and answers with a fixed status. One event is saved in a
 * MASSaver, and the sender is started against the server with a zero initial wait. After the first
 * body arrives, the queue must still hold the event.
 */
package com.galdaro.mas.android.library.v3.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;
import com.galdaro.mas.android.library.v3.saver.MASSaver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the MAS library alone, without the app's start
public class MASSenderThreadTest {

	private static final String SECRET = "app-secret";
	private static final String DEVICE = "device-uuid";

	private HttpServer mServer;
	private MASSenderThread mSender;
	private final LinkedBlockingQueue<String> mBodies = new LinkedBlockingQueue<String>();

	/**
	 * Any path under /mas reaches the handler, and a response length of -1 sends the status with
	 * no body. The method returns the upload URL on the port the system chose.
	 */
	private String startServer(final int status) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/mas", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			mBodies.add(out.toString("UTF-8"));
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/mas/registrareventos";
	}

	private MASSaver queueOneEvent() {
		MASSaver saver = new MASSaver(RuntimeEnvironment.getApplication());
		MASEvent event = (MASEvent) MASEvent.newInstance(21, true, new String[]{"survey", "oia"})
				.addExtraParameter("survey", "7").addExtraParameter("oia", "1,2");
		event.setPosition("40.400000, -3.700000");
		saver.saveEvent(MASEventMapper.getDBEvent(event));
		return saver;
	}

	private void startSender(MASSaver saver, String url) {
		mSender = new MASSenderThread(SECRET, DEVICE, saver, RuntimeEnvironment.getApplication(), false);
		mSender.setServiceUrl(url);
		mSender.setInitWait(0);
		mSender.start();
	}

	@After
	public void tearDown() {
		// The sender thread is interrupted and the server stopped after each test, so neither
		// outlives it.
		if (mSender != null) {
			mSender.interrupt();
		}
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	@Test
	public void aRefusedUploadKeepsTheEventsQueued() throws Exception {
		MASSaver saver = queueOneEvent();
		startSender(saver, startServer(500));

		// A body arriving within 10 seconds shows the sender attempted the upload. The 300 ms
		// pause gives it time to handle the 500 reply before the queue is read.
		assertTrue(mBodies.poll(10, TimeUnit.SECONDS) != null);
		Thread.sleep(300);
		assertEquals(1, saver.getEvents(10).size());
	}
}
