package com.galdaro.mas.android.library.v3.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;
import com.galdaro.mas.android.library.v3.saver.MASSaver;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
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

	private static String unhex(String hex) throws Exception {
		byte[] bytes = Hex.decodeHex(hex.toCharArray());
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 2;
		}
		return new String(bytes, "UTF-8");
	}

	@After
	public void tearDown() {
		if (mSender != null) {
			mSender.interrupt();
		}
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	@Test
	public void uploadsHeaderAndOrderedValuesThenEmptiesTheQueue() throws Exception {
		MASSaver saver = queueOneEvent();
		startSender(saver, startServer(200));

		String body = mBodies.poll(10, TimeUnit.SECONDS);
		String[] f = body.trim().split("\\|", -1);
		// systemId, mask, secret, device, position, date, md5, values...
		assertEquals(9, f.length);
		int mask = Integer.parseInt(f[1]);
		assertEquals(21, (mask >> 15) & 0xff);
		assertEquals(2, mask & 0x7fff);
		assertEquals(SECRET, unhex(f[2]));
		assertEquals(DEVICE, unhex(f[3]));
		assertEquals("40.400000, -3.700000", unhex(f[4]));
		assertEquals(new String(Hex.encodeHex(DigestUtils.md5(f[1] + SECRET + DEVICE + "40.400000, -3.700000" + f[5]))), f[6]);
		assertEquals("7", f[7]);
		assertEquals("1,2", f[8]);

		for (int i = 0; i < 50 && !saver.getEvents(10).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(saver.getEvents(10).isEmpty());
	}

	@Test
	public void aRefusedUploadKeepsTheEventsQueued() throws Exception {
		MASSaver saver = queueOneEvent();
		startSender(saver, startServer(500));

		assertTrue(mBodies.poll(10, TimeUnit.SECONDS) != null);
		Thread.sleep(300);
		assertEquals(1, saver.getEvents(10).size());
	}
}
