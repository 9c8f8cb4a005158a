package com.galdaro.visor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Class NetworkUtils use in check the status of the network and the nature of
 * the same.
 */
public class NetworkUtils {

	/**
	 * Return true if the application has an active network connection.
	 * @return true if there is network connection, false otherwise.
	 */
	public static boolean isConnected() {
		// The application context is used, so this works without an Activity.
		ConnectivityManager cm = (ConnectivityManager) VisorApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and null counts as
		// disconnected.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Return true if an exception is for a network-related problems.
	 * @return true if an exception is for a network-related problems, false
	 *         otherwise.
	 */
	public static boolean isNetworkException(final Throwable e) {
		if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectTimeoutException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
			return true;
		} else if (e instanceof HttpResponseException) {
			// Any HTTP error except 404 counts as a network problem. A 404 is reported only by
			// isNotFoundException, so the two methods never both return true for the same
			// exception.
			return ((HttpResponseException) e).getStatusCode() != 404;
		} else {
			return false;
		}
	}

	/**
	 * Check if an Exception is for HTTP Not Found
	 * @return true if the exception is an HTTP 404 error, false otherwise.
	 */
	public static boolean isNotFoundException(final Throwable e) {
		return e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404;
	}

	/**
	 * Create a view to indicate that the network is not available.
	 * @param activity Activity for which we create the view
	 * @param parent Parent of the view created
	 * @param clickListener Click Listener of the button to update the view of the disconnected state.
	 * @return View created to be displayed indicating that the network is not avilable
	 */
	public static View createViewForNotConnection(final Activity activity, final ViewGroup parent, final View.OnClickListener clickListener) {
		// With a non-null parent the layout is attached to it, and inflate returns parent itself,
		// not the layout root. The lookups below therefore search the whole parent. With a null
		// parent the unattached layout root is returned.
		View view = activity.getLayoutInflater().inflate(R.layout.disconnected, parent);
		TextView text = (TextView) view.findViewById(R.id.text_disconnected);
		text.setTextColor(Color.WHITE);
		Button refresh = (Button) view.findViewById(R.id.button_refresh);
		refresh.setOnClickListener(clickListener);
		return view;
	}

}
