package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for Android's removed AndroidHttpClient (android-all 15 has none): a DefaultHttpClient
 * of Apache httpclient 4.5 with a pooling connection manager and the given user agent. The
 * parameters from getParams() (timeouts) apply to its requests.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient() {
		super(new PoolingClientConnectionManager());
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
