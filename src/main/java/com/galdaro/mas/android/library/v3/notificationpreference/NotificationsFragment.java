/*
 * Shows the notification categories in a list, lets the user toggle each one, and saves the
 * choices when the fragment pauses. onCreateView binds the views and gets MASPreferences from
 * MASClient. Each onResume starts GetNotificationsTask, which downloads a NotificationGroupsModel
 * in the background and then either builds a NotificationAdapter over it or shows the error text.
 * Item clicks flip an entry's persisted state in that shared model, and onPause passes its
 * selected and unselected sets to MASPreferences.save. A hidden debug path counts quick taps on
 * the list to fetch and show the device id, and counts taps on that id to change the MAS service
 * URL.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.mas.android.library.R;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.views.adapters.NotificationAdapter;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * android.app.Fragment exists only from API level 11, so the class is marked as built for that
 * level.
 */
@TargetApi(11)

public class NotificationsFragment extends Fragment {

	public static final String LOG_TAG = NotificationsFragment.class
			.getSimpleName();

	/**
	 * Used as both the connect and the socket read timeout, in milliseconds, for the device id
	 * request.
	 */
	private static final int TIMEOUT = 5000;
	private static final int CLICKS_FOR_DEVICE_ID = 10;
	/**
	 * Counts down from 10 on each lift over the list; the request is sent at zero.
	 */
	private int clicksForDeviceId = CLICKS_FOR_DEVICE_ID;
	private static final int CLICKS_FOR_MAS_DEBUG_URL = 5;
	/**
	 * No timer resets this counter, so the five taps may be spread over any length of time. Once
	 * it goes below zero it never equals zero again in this instance.
	 */
	private int clicksForMASDebugURL = CLICKS_FOR_MAS_DEBUG_URL;


	/**
	 * CountDownTimer to reset the number of clicks on item for get deviceId
	 */
	private CountDownTimer debugCountDown = new CountDownTimer(300, 50) {
		public void onTick(long millisUntilFinished) {
		}

		// Runs 300 ms after the last restart. If the count has not reached zero it goes back to
		// 10, so a pause longer than 300 ms between taps starts the sequence again. Zero or below
		// is left alone, so the request is sent only once per instance.
		public void onFinish() {
			if (clicksForDeviceId > 0) {
				clicksForDeviceId = CLICKS_FOR_DEVICE_ID;
			}
		}
	};

	/**
	 * MAS-UI
	 */
	private ListView mListView;

	private ProgressBar mLoadingBar;
	private NotificationAdapter mAdapter;
	private TextView textView;

	/**
	 * MAS-DATA
	 */
	private NotificationGroupsModel notificationsGrouped = new NotificationGroupsModel();
	/**
	 * Set in onCreateView. onResume and onPause run after that, so the download task and
	 * persistPreferences find it set.
	 */
	private MASPreferences preferences;
	private static final String PREF_CATEGORY_LAYOUT = "preference_group_arg";
	/**
	 * Header layout handed to NotificationAdapter. onCreate replaces it with the newInstance
	 * argument when one is present.
	 */
	private int preferenceCategoryLayout = R.layout.preference_category;

	/**
	 * MAS-Debug
	 */
	private TextView deviceIdTextMASDebug;
	private View debugTextMASUrlView;
	private EditText debugMASUrlEditText;
	private Button debugMASButton;
	

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment NotificationsFragment.
	 */
	public static NotificationsFragment newInstance(int preference_group_layout) {
		NotificationsFragment f = new NotificationsFragment();
		Bundle args = new Bundle();
		// Keeping the layout in the arguments Bundle rather than in a field lets it survive when
		// the framework re-creates the fragment through the empty constructor. onCreate then reads
		// it back.
		args.putInt(PREF_CATEGORY_LAYOUT, preference_group_layout);
		f.setArguments(args);
		return f;
	}

	public NotificationsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((getArguments() != null)
				&& (getArguments().containsKey(PREF_CATEGORY_LAYOUT))) {
			preferenceCategoryLayout = getArguments().getInt(
					PREF_CATEGORY_LAYOUT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification, container,
				false);

		// mapGUI must run first, because initViews sets listeners on the views it finds.
		mapGUI(v);

		initViews();

		preferences = MASClient.MAS().getMASPreferences();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new task is needed each time because an AsyncTask instance can run only once. As a
		// result, the list is downloaded again on every resume.
		GetNotificationsTask task = new GetNotificationsTask();
		task.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		persistPreferences();
	}

	public void persistPreferences() {
		// sin lista descargada no hay elección que guardar
		if (mAdapter == null) {
			// mAdapter is set only by showNotifications after a successful download. Before that,
			// or after a failed download, notificationsGrouped is still the empty starting model,
			// so nothing is saved.
			return;
		}
		preferences.save(notificationsGrouped.getNotificationSelected(),
				notificationsGrouped.getNotificationUnSelected());
	}

	private void mapGUI(View v) {
		mListView = (ListView) v
				.findViewById(R.id.fragment_pushnotifications_list);

		mLoadingBar = (ProgressBar) v
				.findViewById(R.id.fragment_pushnotifications_loadingbar);
		textView = (TextView) v.findViewById(R.id.fragment_pushnotifications_textView);
		deviceIdTextMASDebug = (TextView) v.findViewById(R.id.deviceIdTextMASDebug);
		debugTextMASUrlView = (View) v.findViewById(R.id.debugTextMASUrlView);
		debugMASUrlEditText = (EditText) v.findViewById(R.id.debugMASUrlEditText);
		debugMASButton = (Button) v.findViewById(R.id.debugMASButton);
	}

	private void initViews() {
		// Stays hidden until a download succeeds; showNotifications makes it visible.
		mListView.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter updates the row, then the model's persisted flag for the row's value
				// is flipped, so a second tap on the same item undoes the first.
				mAdapter.onClick(position, view, id);
				String prefId = mAdapter.getItem(position).getValue();
				notificationsGrouped.setNotificationPersisted(
						!notificationsGrouped.isNotificationPersisted(prefId),
						prefId);
				Log.e("CONT",
						""
								+ notificationsGrouped.getNotificationSelected()
										.size());
			}
		});
		
		
		/**
		 * MAS-Debug Listener
		 * Ten taps in a row on the listView, each less than 300 milliseconds
		 * after the previous one, fetch the device id
		 */
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				// Action 1 is MotionEvent.ACTION_UP, so each finger lift counts as one tap.
				case 1:
					// The 300 ms timer restarts on every tap, so only a longer gap resets the
					// count. For example, ten lifts 200 ms apart reach zero, but a 400 ms pause
					// after the sixth puts the counter back to 10.
					debugCountDown.cancel();
					debugCountDown.start();

					clicksForDeviceId--;
					if (clicksForDeviceId == 0) {
						debugCountDown.cancel();
						GetDeviceIdTask task = new GetDeviceIdTask();
						task.execute();
					}
				}
				// Returning false leaves the event unconsumed, so the ListView still handles it
				// and item clicks keep working.
				return false;
			}
		});
		
		//End listener
	}

	private void showNotifications(NotificationGroupsModel categoryGroup) {
		// From here on, item clicks and persistPreferences work on the downloaded model rather
		// than the initial empty one.
		this.notificationsGrouped = categoryGroup;
		mLoadingBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		// getActivity() is non-null here because the only caller checks it first.
		mAdapter = new NotificationAdapter(getActivity().getLayoutInflater(),
				notificationsGrouped, preferenceCategoryLayout);

		mListView.setAdapter(mAdapter);

	}

	private void showError() {
		mLoadingBar.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * MAS-Data 
	 * 
	 */
	public class GetNotificationsTask extends
			AsyncTask<Void, Void, NotificationGroupsModel> {

		@Override
		protected NotificationGroupsModel doInBackground(Void... params) {
			// Runs off the UI thread. A null return marks a failed download.
			return preferences.downloadNotifications();
		}

		@Override
		protected void onPostExecute(
				NotificationGroupsModel notificationGroupsModel) {
			// The fragment may be detached by the time the download ends. In that case no view is
			// touched.
			if (getActivity() == null) {
				return;
			}
			if (notificationGroupsModel == null) {
				showError();
				// On failure, the error text replaces the loading bar and the last-modified record
				// is deleted for this activity.
				NotificationPreferencesWrapper.deleteLastModified(getActivity());
			} else {
				showNotifications(notificationGroupsModel);
			}
		}
	}
	
	/**
	 * 
	 * MAS-Debug
	 * 
	 * Use this methods to change the MAS URL
	 * 
	 */

	public class GetDeviceIdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpResponse response = null;
			String result = "";
			// The path is the debug activate URL followed by the app secret, a fixed 0 segment and
			// the device UUID.
			HttpRequestBase request = new HttpGet(Constant.MAS_DEBUG_ACTIVATE_URL + MASClient.MAS().getAppSecret() + "/0/" + PM_UUID.getID());
			try {
				response = httpClient.execute(request);
				// Only status codes 200 to 299 have their body read. Any other status, or any
				// exception, leaves result as the empty string.
				if ((199 < response.getStatusLine().getStatusCode())
						&& (response.getStatusLine().getStatusCode() < 300)) {
					result = Utils.getResponseBody(response.getEntity()
							.getContent());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the client whether the request succeeded or threw.
				httpClient.close();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("LOGTAG", "response : " + result);
			// The result is shown as it is, so a failed request shows an empty text.
			deviceIdTextMASDebug.setText(result);
			deviceIdTextMASDebug.setVisibility(View.VISIBLE);

			deviceIdTextMASDebug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At the fifth tap the service URL switches to a fixed debug address, the id
					// text is hidden, and the URL editor appears prefilled with that address.
					clicksForMASDebugURL--;
					if (clicksForMASDebugURL == 0) {
						Toast.makeText(getActivity(), "MAS apuntando a http://10.10.10.222:8080/registrareventos", Toast.LENGTH_LONG).show();
						MASClient.MAS().setServiceUrl("http://10.10.10.222:8080/registrareventos");
						deviceIdTextMASDebug.setVisibility(View.GONE);
						
						debugTextMASUrlView.setVisibility(View.VISIBLE);
						debugMASUrlEditText.setVisibility(View.VISIBLE);
						debugMASUrlEditText.setText("http://10.10.10.222:8080/registrareventos");
						debugMASButton.setVisibility(View.VISIBLE);
						debugMASButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// An empty field only shows an error toast. Any non-empty text is
								// passed to setServiceUrl exactly as typed.
								if(debugMASUrlEditText.getText().toString().isEmpty())
									Toast.makeText(
											getActivity(),
											"La url no es válida",
											Toast.LENGTH_LONG).show();
								else {
									MASClient.MAS().setServiceUrl(debugMASUrlEditText.getText().toString());
									Toast.makeText(
											getActivity(),
											"MAS apuntando a " + debugMASUrlEditText.getText().toString(),
											Toast.LENGTH_LONG).show();
								}
								
							}
						});
					}
				}
			});

		}
	

	}
	
	

	// End MAS-Debug
}
