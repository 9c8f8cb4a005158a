package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysListModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysModel;

import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * Class to make calls to MAS.
 */
class NotificationCalls {

    private static final String LOG_TAG = "Calls";
    /**
     * Applied separately to the connection and to each socket read, so one call can take longer
     * than 5 seconds in total.
     */
    private static final int TIMEOUT = 5 * 1000;

    /**
     * One client per instance, reused for every call with the timeouts set in createHttpClient.
     */
    private HttpClient httpClient;

    public NotificationCalls() {
        this.httpClient = createHttpClient();
    }

    /**
     * Make get call to survey url
     *
     * @param baseUrl: Survey url
     * @return SurveysListModel instance
     */
    public SurveysListModel surveysCall(String baseUrl) {

        // Returns null on a non-2xx status and on any I/O, parse or JSON error. Callers treat null
        // as no published preferences.
        SurveysListModel channelListModel = null;

        try {
            HttpResponse response = makeGetCall(this.httpClient, baseUrl);

            if (!isOKResponse(response.getStatusLine())) {
                Log.i(LOG_TAG, "Survey request Http code response: " + response.getStatusLine().getStatusCode());
            } else {

                String responseBody = Utils.getResponseBody(response.getEntity().getContent());
                channelListModel = new SurveysListModel(responseBody);
            }

        } catch (IOException e) {
            if (e.getMessage() != null)
                e.printStackTrace();

        } catch (ParseException e) {
            if (e.getMessage() != null)
                e.printStackTrace();

        } catch (JSONException e) {
            if (e.getMessage() != null)
                e.printStackTrace();
        }

        return channelListModel;
    }


    /**
     * Make get call to notifications
     *
     * @param baseUrl:         notifications url
     * @param APP_FILE_DIR:    App dir path
     * @param surveysNodeData: Instance of SurveysModel
     * @return NotificationGroupsModel instance or null if fails
     */
    public NotificationGroupsModel notificationsCall(String baseUrl, String APP_FILE_DIR, SurveysModel surveysNodeData) {

        HttpResponse response;
        NotificationGroupsModel notificationGroupsModel = null;

        try {

            // The survey id from the listing selects the document: baseUrl + "/" + survey.
            response = makeGetCall(this.httpClient,
                    baseUrl + "/" + surveysNodeData.getSurvey());

            if (!isOKResponse(response.getStatusLine())) {
                Log.i(LOG_TAG, "Notification request Http code response: " + response.getStatusLine().getStatusCode());
            } else {
                // The body is written to disk before it is parsed, so the cache file holds the
                // response even when parsing then throws and null is returned.
                String notificationsResponse = Utils.getResponseBody(response.getEntity().getContent());

                //save notifications group info
                saveToDisk(notificationsResponse, APP_FILE_DIR);

                //init NotificationGroupsModel with response data
                notificationGroupsModel = new NotificationGroupsModel(notificationsResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return notificationGroupsModel;
    }

    /**
     * Save notification status
     *
     * @param context: Context
     */
    public void checkIfNotificationEnable(Context context) {
        boolean downloadDone = false;

        NotificationPreferencesWrapper.setHasNotificationPush(context, downloadDone);
    }


    /**
     * @param status: HttpStatus
     * @return true if response code is between 200 and 300, false otherwise
     */
    private boolean isOKResponse(StatusLine status) {

        // Accepts 200 through 299 only, so redirects and errors give false.
        return 199 < status.getStatusCode() &&
                status.getStatusCode() < 300;
    }

    /**
     * Save notifications json into disk
     *
     * @param json:         Json notifications
     * @param APP_FILE_DIR: App dir path
     * @throws IOException
     */
    private void saveToDisk(String json, String APP_FILE_DIR) throws IOException {

        String diskFile = APP_FILE_DIR + "/" + Constant.MAS_NOTIFICATION_FILE;

        // FileWriter replaces any previous cache file and encodes with the platform default
        // charset.
        FileWriter fileWriter = new FileWriter(diskFile);
        try {
            fileWriter.write(json);
        } finally {
            fileWriter.close();
        }
    }


    /**
     * @return HttpClient task with default params
     */
    private HttpClient createHttpClient() {

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        return httpClient;
    }

    /**
     * Make get call to response body.
     *
     * @param httpClient: HttpCall task with params
     * @param url
     * @return HttpResponse instance
     * @throws IOException
     */
    private HttpResponse makeGetCall(HttpClient httpClient, String url) throws IOException {

        HttpRequestBase httpRequest = new HttpGet(url);
        return httpClient.execute(httpRequest);

    }
}
