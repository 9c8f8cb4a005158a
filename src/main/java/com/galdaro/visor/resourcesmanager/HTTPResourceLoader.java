/*
 * Performs HTTP requests with the Apache HttpClient: downloading a URL into a directory, reading a
 * response body as text by GET or form-encoded POST, returning the raw response stream, and asking
 * for a resource's size with HEAD. Every request escapes its URL through UrlHelper, builds a fresh
 * DefaultHttpClient with 10-second connect and read timeouts, attaches the app-wide persistent
 * cookie store from VisorApp, and sets a User-agent header. Before the store is handed over, a
 * static cache of the earliest cookie expiry decides whether a blocking re-login through
 * LoginManager must run first. Most methods turn a 404 into HttpResponseException; getSize returns
 * -1 instead.
 */
package com.galdaro.visor.resourcesmanager;

import com.loopj.android.http.PersistentCookieStore;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.UrlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPResourceLoader implements IResourceLoader {
	/********************************************************************************************
	 ********************************************************************************************
	 * ATTRIBUTES
	 ********************************************************************************************
	 ********************************************************************************************/
	
	
	private static final String LOG_TAG = "HTTPResourceLoader";
	
	/**TimeOut for do a request of file*/ 
	private static final int TIME_OUT = 10000;
	
	/**User Agent for be added in http heads*/
	private String userAgent = null;
	
	/**
	 * Static, so it is shared by every loader in the process. Null means not yet computed or
	 * cleared after a failed refresh, and Date(0) forces a refresh on the next check. Any other
	 * value is the soonest expiry among the stored cookies. It is written both by request threads
	 * and by the login callback.
	 */
	private static Date mEarlyExpiresCookie = null; // Cache de Expiración más temprano de las cookies

	/********************************************************************************************
	 ********************************************************************************************
	 * CONSTRUCTORS
	 ********************************************************************************************
	 ********************************************************************************************/
	public HTTPResourceLoader(){
		// The user agent is read once here; later changes in AppConfig do not reach this instance.
		userAgent = AppConfig.getInstance().getUserAgentFormatted();
	}

	public HTTPResourceLoader(String newUserAgent){
		userAgent = newUserAgent;
	}
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PRIVADOS
	 ********************************************************************************************
	 ********************************************************************************************/
	
	private DefaultHttpClient createDefaultHTTPClient (boolean updateCookies, boolean waitUpdate){
		// Every call builds a new client with its own connection manager, so no connection state
		// is shared between requests.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = TIME_OUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIME_OUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Both timeouts use TIME_OUT (10000 ms): connection setup and each wait for data may take
		// up to 10 s before a timeout exception.
		DefaultHttpClient mHTTPClient = new DefaultHttpClient(httpParameters);
		// With updateCookies true, getPersistentCookies may block on a full re-login before the
		// client is returned.
		mHTTPClient.setCookieStore(getPersistentCookies(updateCookies, waitUpdate));

		return mHTTPClient;
	}
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS IResourceLoader
	 ********************************************************************************************
	 ********************************************************************************************/
	
	public File getFileFromPathAndSave(String url, File outfile) throws Throwable{
		//We escape characters of path especially spaces...
		String urlScape = UrlHelper.stringByAddingPercentEscapesUsingEncoding(url);
		
		// Cookies are refreshed when their expiry is due, but a refresh is never forced here
		// (waitUpdate false).
		DefaultHttpClient httpclient = createDefaultHTTPClient(true, false);
		URI uri = new URI(urlScape);
		HttpGet httpget = new HttpGet(uri);
		addUserAgent(httpget, this.userAgent);
        HttpResponse response = httpclient.execute(httpget);
        // Only status 404 raises HttpResponseException; any other status, such as 500, falls
        // through and its body is saved like a success.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
        	throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
        } else {
        	//Sino pues cogemos en Inputstream de lo que nos diga el servidor...
	        outfile.mkdirs();
        	// outfile is used as a directory: mkdirs creates it and any missing parents, and the
        	// new file goes inside it under a name derived from the escaped URL.
        	File newFile = new File(outfile.getAbsolutePath()+"/"+IOUtils.getName(urlScape));
	        InputStream is = response.getEntity().getContent();
	        OutputStream out = new FileOutputStream(newFile);
	        // The finally block closes both streams even when the copy fails; an existing file
	        // with the same name is overwritten by FileOutputStream.
	        try {
	        	IOUtils.copyStream(is,out);
	        } finally {
	        	IOUtils.silentClose(out);
	        	IOUtils.silentClose(is);
			}
	        
	        return newFile;
        }
	}
	
	public StringBuffer getStringBufferFromURL(String url, String encoding) throws Throwable{
		// Shortcut for a GET with the cookie refresh enabled.
		return getStringBufferFromURL(url, encoding, null, true);
	}

	public StringBuffer getStringBufferFromURL(String url, String encoding, HashMap<String,String> params, boolean updateCookies) throws Throwable{
		//We escape characters of path especially spaces...
		url = UrlHelper.stringByAddingPercentEscapesUsingEncoding(url);
		
		DefaultHttpClient httpclient = createDefaultHTTPClient(updateCookies, false);
		URI uri = new URI(url);
		HttpRequestBase requestHTTP = null;
		// The presence of params, not the URL, selects the method: null gives a GET, and any map,
		// even an empty one, gives a POST with a form-encoded body.
		if (params ==null) {
			requestHTTP = new HttpGet(uri); // Por defecto un GET
		} else {
			// Si hay parámetros es un POST
			HttpPost httpPost = new HttpPost(uri);  
		    ArrayList<org.apache.http.NameValuePair> postParameters = new ArrayList<org.apache.http.NameValuePair>();  
		    // Each map entry becomes one form field; for example {a=1, b=x y} is sent as
		    // a=1&b=x+y, in the HashMap's unspecified iteration order.
		    for (String param:params.keySet()){
		    	postParameters.add(new BasicNameValuePair(param, params.get(param)));  
		    }
	    	UrlEncodedFormEntity formEntity;
			formEntity = new UrlEncodedFormEntity(postParameters);
		    httpPost.setEntity(formEntity);  
		    requestHTTP = httpPost;
		}
		
		addUserAgent(requestHTTP, this.userAgent);
        HttpResponse response = httpclient.execute(requestHTTP);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
        	throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
        } else {
        	//Sino pues cogemos en Inputstream de lo que nos diga el servidor...
	        InputStream is = response.getEntity().getContent();
	        
	        // Reads with the given encoding (platform default when null) and appends lines without
	        // separators, so line breaks in the body are dropped.
	        BufferedReader br = new BufferedReader(encoding != null ? new InputStreamReader(is, encoding) : new InputStreamReader(is));
	        StringBuffer sbuffer = new StringBuffer();
	        try {
	        do {
	            //Leer el puñetero buffer
	            String lineEntity = br.readLine();
	            if (lineEntity == null)
	                break;
	            sbuffer.append(lineEntity);
	        }while(true);        
	        } finally {
	        	IOUtils.silentClose(is);
	        	// Shutting the connection manager down after the body is read releases the
	        	// connections of this client, which is not used again.
	        	httpclient.getConnectionManager().shutdown();
	        }
	        
	        return sbuffer; 
        }
	}
	
	public InputStream getInputStreamFromPath(String url) throws IllegalStateException, IOException{

		//We escape characters of path especially spaces...
		url = UrlHelper.stringByAddingPercentEscapesUsingEncoding(url);

		DefaultHttpClient httpclient = createDefaultHTTPClient(true, false);
		URI uri;
		try {
			uri = new URI(url);
			HttpGet httpget = new HttpGet(uri);
			addUserAgent(httpget, this.userAgent);
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
			} else {
				// The caller receives the live entity stream and must close it; the client is left
				// open because shutting it down here would cut off the stream.
				return response.getEntity().getContent();
			}
		} catch (URISyntaxException e) {
			LogUtils.errorLog(LOG_TAG,"url ("+url+")",e);
			throw new IOException("URISyntaxException: "+e.getMessage());
		}
	}
	
	public String getStringBufferPOSTRequest(String url, List <NameValuePair> nameValuePairs) throws Throwable{
		//We escape characters of path especially spaces...
		url = UrlHelper.stringByAddingPercentEscapesUsingEncoding(url);
		
		DefaultHttpClient httpclient = createDefaultHTTPClient(true, false);
		URI uri = new URI(url);
		HttpPost httppost = new HttpPost(uri);
		addUserAgent(httppost, this.userAgent);
    	// With null pairs the POST is sent with no body.
    	if (nameValuePairs != null)
    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		HttpResponse response = httpclient.execute(httppost);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
        	throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
        } else {
        	//Sino pues cogemos en Inputstream de lo que nos diga el servidor...
	        InputStream is = response.getEntity().getContent();
	        // Unlike getStringBufferFromURL, the body is always decoded with the platform default
	        // charset and returned as a String; line breaks are dropped in the same way.
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sbuffer = new StringBuilder();
	        try {
	        do {
	            //Leer el puñetero buffer
	            String lineEntity = br.readLine();
	            if (lineEntity == null)
	                break;
	            sbuffer.append(lineEntity);
	        }while(true);        
	        } finally {
	        	IOUtils.silentClose(is);
	        }
	        
	        return sbuffer.toString(); 
        }
	}
	
	/** Retorna el tamaño de un recurso o la longitud del contenido si es un html
	 * @param url String
	 * @return long
	 */
	@Override
	public long getSize(String url) {
		// -1 is the result for a 404, for a missing or non-numeric Content-Length, and for the I/O
		// and protocol errors caught below.
		long length = -1;
		try {
			//We escape characters of path especially spaces...
			url = UrlHelper.stringByAddingPercentEscapesUsingEncoding(url);
			
			DefaultHttpClient httpclient = createDefaultHTTPClient(true, false);
			// HEAD fetches only headers; the string is given straight to HttpHead, which parses it
			// into a URI itself.
			HttpHead httphead = new HttpHead(url);
			addUserAgent(httphead, this.userAgent);
			HttpResponse response = httpclient.execute(httphead);
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
	        	return length;
	        } else {
				Header[] headers = response.getHeaders("Content-Length");
				if (headers!=null && headers.length!= 0){
					String strValue = headers[0].getValue();
					// Only the first Content-Length header counts, and it is parsed as an Integer,
					// so a length above 2147483647 cannot be returned as such.
					length = LangUtils.Integer.valueOfWithDefaultValue(strValue, -1).intValue();
				}
	        }
		} catch (ClientProtocolException e) {
			LogUtils.errorLog(LOG_TAG,"url ("+url+")",e);
		} catch (IOException e) {
			LogUtils.errorLog(LOG_TAG,"url ("+url+")",e);
		}//Si la url no existe puede dar error...
		return length;
	}
	
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PRIVADOS
	 ********************************************************************************************
	 ********************************************************************************************/
	public static PersistentCookieStore getPersistentCookies(boolean updateCookie, boolean waitUpdate){
		if (updateCookie){
			updateCookies(waitUpdate);
		}
		return VisorApp.getInstance().getCookieStore();
	}
	
	private static void updateCookies(boolean waitUpdate) {
		// On first use, the method waits for any login in progress and then caches the earliest
		// expiry. With a null store, or no cookie that carries an expiry, the cache stays null and
		// no refresh runs.
		if (mEarlyExpiresCookie == null) {
			if (VisorApp.getInstance().getCookieStore() != null) {
				LogUtils.debugLog("Lock", "updateCookies lock");
				LoginManager.getInstance().waitIfLoginInProgress();
				mEarlyExpiresCookie = findOutEarlyExpiresCookie(VisorApp.getInstance().getCookieStore());
			}
		} else if (waitUpdate) {
			mEarlyExpiresCookie = new Date(0);
		}
		Date currentDate = new Date();
		// The method returns while there is no known expiry or the expiry is still in the future.
		// For example, with expiry T, a call before T returns here, and a call at T or later logs
		// in again.
		if (mEarlyExpiresCookie == null || (!currentDate.after(mEarlyExpiresCookie) && currentDate.compareTo(mEarlyExpiresCookie) != 0)) {
			return;
		} else {
			LogUtils.info(LOG_TAG, "Actualizando cookies con el servidor");
			LoginManager loginManager = LoginManager.getInstance();
			// The profile of the current login is reused to log in again.
			final ProfileData profile = loginManager.getCurrentLogin().getProfileData();

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					LoginManager.getInstance().loginSync(profile, new Observer() {

						@Override
						public void update(Observable observable, Object data) {
							Integer result= (Integer)data;
							// The observer reports success as the Integer 1. On success, the cache
							// is recomputed from the refreshed store; on any other result it is
							// cleared, so the next request recomputes it first.
							if (result != 1) {
								LogUtils.errorLog(LOG_TAG, "Error en la actualización de cookies con el servidor.");
								mEarlyExpiresCookie = null; // fuerza la actualización la siguiente vez
							} else {
								mEarlyExpiresCookie = findOutEarlyExpiresCookie(VisorApp.getInstance().getCookieStore());
								LogUtils.info(LOG_TAG, "Cookies actualizadas, la próxima actualización en "+mEarlyExpiresCookie);
							}
						}
					});
				}
			};
			// The login runs on a new thread, but join makes the calling thread wait for it; the
			// wait covers the observer only if loginSync calls it before returning.
			Thread thread = new Thread(runnable);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				LogUtils.debugLog(LOG_TAG, "InterruptedException en updateCookies");
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Returns the soonest non-null expiry among all cookies, or null for a null store or when no
	 * cookie has an expiry; for example, expiries {none, T+2h, T+1h} give T+1h.
	 */
	private static Date findOutEarlyExpiresCookie(CookieStore cookieStore) {
		if (cookieStore==null)
			return null;
		Date earlyExpiresCookie = null;
		for (Cookie cookie:cookieStore.getCookies()){
			Date expires = cookie.getExpiryDate();
			if (expires!= null){
				if (earlyExpiresCookie==null || expires.before(earlyExpiresCookie))
					earlyExpiresCookie = expires;
			}
		}
		return earlyExpiresCookie;
	}
	
	private void addUserAgent(HttpRequestBase httpRequestObject, String userAgent) {
		if (httpRequestObject!= null) {
			// addHeader appends rather than replaces, so each request method here calls this
			// exactly once per request.
			httpRequestObject.addHeader("User-agent", userAgent);
		}
	}
	/**
	 * Builds one line per cookie with name, value, expiry, domain, path and ports; the separator
	 * after each name is an equals sign followed by a literal backslash.
	 */
	private String debugShowCookies(CookieStore cookieStore) {
		String listCookie= "";
		if (cookieStore==null)
			return listCookie;
		for (Cookie cookie:cookieStore.getCookies()){
			listCookie += cookie.getName();
			listCookie += "=\\";
			listCookie += cookie.getValue();
			listCookie += " expire (";
			listCookie += cookie.getExpiryDate();
			listCookie += ") domain (";
			listCookie += cookie.getDomain();
			listCookie += ") path (";
			listCookie += cookie.getPath();
			listCookie += ") ports (";
			listCookie += cookie.getPorts();
			listCookie += ") \n" ;
		}
		return listCookie;
	}

}
