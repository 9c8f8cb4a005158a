package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysListModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.SurveysModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Entry point for push notification preferences. It downloads the published preference list,
 * caches it in the app files directory, and keeps the user's selected and unselected ids in shared
 * preferences. Its network methods block the calling thread, so Android requires them to run off
 * the main thread.
 */
public class MASPreferences {

    private static final String LOG_TAG = MASPreferences.class.getSimpleName();

    private static final String SELECTED_PREFERENCE_KEY = "pushNotification";
    private static final String UNSELECTED_PREFERENCE_KEY = "unsetlectedPushNotifications";
    private static final String SEPARATOR = "/";

    private final String APP_FILE_DIR;

    private Context context;
    private NotificationCalls calls;
    private SharedPreferences preferences;
    private String URL_BASE;

    /**
     * Hide constructor, use init instead
     */
    MASPreferences(Context context, String masBaseUrl, String MASApiKey) {
        this.context = context;
        calls = new NotificationCalls();
        preferences = context.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        APP_FILE_DIR = context.getFilesDir().getAbsolutePath();
        Log.i(LOG_TAG, masBaseUrl);

        // With base B and key K the survey URL is "B/Android/K". notificationsCall later appends
        // "/" and the survey id.
        URL_BASE = makeSurveyURL(masBaseUrl, MASApiKey);
        Log.i(LOG_TAG, URL_BASE);
    }

    /**
     * Initialize MASPreferences class.
     *
     * @param context:   Context
     * @param MASApiKey: MAS API key
     * @return MASPreferences object.
     */
    public static MASPreferences init(Context context, String MASApiKey) {
        return init(context, Constant.MAS_SURVEYS_URL, MASApiKey);
    }

    /**
     * Initialize MASPreferences class.
     *
     * @param context:   Context
     * @param MASApiKey: MAS API key
     * @param masObjectPath: (Optional) This parameter is provided to override the MAS API url
     * @return MASPreferences object.
     */
    public static MASPreferences init(Context context, String masObjectPath, String MASApiKey) {
        return new MASPreferences(context, masObjectPath, MASApiKey);
    }

    /**
     * Binds NotificationsFragment with UI preferences.
     *
     * @return NotificationsFragment
     */
    public NotificationsFragment newFragmentInstance() {
        return new NotificationsFragment();
    }

    /**
     * Binds NotificationsFragment with custom UI preferences.
     *
     * @param custom_preference_group: int resource id with custom listview preferences
     * @return NotificationsFragment
     */
    public NotificationsFragment newFragmentInstance(int custom_preference_group) {
        return NotificationsFragment.newInstance(custom_preference_group);
    }

    /**
     * Binds NotificationsFragmentSupport with UI preferences.
     *
     * @return NotificationsFragmentSupport
     */
    public NotificationsFragmentSupport newSupportFragmentInstance() {
        return new NotificationsFragmentSupport();
    }

    /**
     * Binds NotificationsFragmentSupport with custom UI preferences.
     *
     * @param custom_preference_group: int resource id with custom listview preferences
     * @return NotificationsFragmentSupport
     */
    public NotificationsFragmentSupport newSupportFragmentInstance(int custom_preference_group) {
        return NotificationsFragmentSupport.newInstance(custom_preference_group);
    }

    /**
     * persist notifications selected by user
     *
     * @param Set<String> setValue
     */
    private void persistSelectedStringSet(Set<String> setValue) {

        //call private method to  build and persist Set<String>
        persistStringSet(SELECTED_PREFERENCE_KEY, setValue);
    }

    /**
     * persist notifications unselected by user
     *
     * @param Set<String> setValue
     */
    private void persistUnSelectedStringSet(Set<String> setValue) {

        //call private method to  build and persist Set<String>
        persistStringSet(UNSELECTED_PREFERENCE_KEY, setValue);
    }

    /**
     * build and persist Set<String> under the given key
     *
     * @param Set<String> setValue
     */
    private void persistStringSet(String PREFERENCE_KEY, Set<String> setValue) {

        // Ids are joined with a trailing separator: {"a","b"} becomes "a/b/" in the set's
        // iteration order. An id containing "/" would split apart when read back.
        String value = "";
        //join ids with separator
        for (String id : setValue) {
            value += id + SEPARATOR;
        }

        //persist if and only if set has changed
        if (!value.equals(preferences.getString(PREFERENCE_KEY, null))) {
            // put the set into preferences
            SharedPreferences.Editor editor = preferences.edit(); // save to shared preferences/
            // An empty set stores "" the first time, since the stored default is null. commit
            // writes synchronously.
            editor.putString(PREFERENCE_KEY, value);
            editor.commit(); //save changes
        }


    }

    /**
     * Save user preferences
     *
     * @param notificationsSelected:   set<String> with selected notifications for user
     * @param notificationsUnSelected: set<String> with unselected notifications for user
     */
    public void save(Set<String> notificationsSelected, Set<String> notificationsUnSelected) {

        //load selected notifications data
        persistSelectedStringSet(notificationsSelected);

        //load unselected notifications data
        persistUnSelectedStringSet(notificationsUnSelected);

        //send event with selected notifications
        IMASEvent ev =
                MASEvent.newInstance(21, true,
                        new String[]{"survey", "oia"})
                        .addExtraParameter("survey", String.valueOf(NotificationPreferencesWrapper.getSurveyPushPush(context)))
                        .addExtraParameter("oia", Utils.toString(notificationsSelected, ","));
        // Sent after both sets are persisted, with the selected ids comma-joined and the saved
        // survey id.
        MASClient.MAS().sendUniqueEvent(ev);
    }

    /**
     * Returns the fresh list only when the server's last-modified date is newer than the stored
     * one; otherwise it returns the cached file. When connected but the server gives no listing or
     * no published preference, it returns null.
     */
    public NotificationGroupsModel downloadNotifications() {

        NotificationGroupsModel notificationGroupsModel = null;

        if (Utils.isConnected(context)) {
            // Making Surveys HTTP conection
            SurveysListModel surveysListModel = calls.surveysCall(URL_BASE);

            //Verify if there exist a published notification and if was updated
            if (surveysListModel != null && surveysListModel.getNotificationPrefPublished() != null) {

                //Update notifications info if was updated
                SurveysModel item = surveysListModel.getNotificationPrefPublished();

                // Survey id and date are stored only after a non-empty download, so a failed or
                // empty download is tried again on the next call.
                if (wasNotificationPrefUpdated(item.getLastModified())) {
                    //set Surveys info and make Notifications HTTP conection
                    notificationGroupsModel = calls.notificationsCall(URL_BASE, APP_FILE_DIR, item);

                    //save in SharedPreferences survey id and last mofified date
                    if (notificationGroupsModel != null && !notificationGroupsModel.getCategoriesGrouped().isEmpty()) {
                        NotificationPreferencesWrapper.saveSurveyPush(context, item.getSurvey());
                        NotificationPreferencesWrapper.saveLastModified(context, item.getLastModified(), "dd-MM-yyyy HH:mm:ss Z");
                    }
                }
            }

            //if fails situations where server doesn't response return notifications file
            if (notificationGroupsModel == null && surveysListModel != null && surveysListModel.getNotificationPrefPublished() != null)
                notificationGroupsModel = readNotificationsFile();

        } else {

            //if device has not connection, notifications file is returned
            notificationGroupsModel = readNotificationsFile();
        }

        //Verify previously notifications selected are in received new list
        if (notificationGroupsModel != null) {

            //verify old notifications selected
            Set<String> notificationsPersisted = intersect(getPersistedSelectedString(), notificationGroupsModel.getAllSurveysId());
            // Keeps only the previously selected ids that still exist in the new list.
            notificationGroupsModel.setNotificationPersisted(notificationsPersisted);

            //verify new notificactions don't persisted
            Set<String> newNotifications = substract(notificationGroupsModel.getAllSurveysId(), intersect(union(getPersistedSelectedString(), getPersistedUnSelectedString()), notificationGroupsModel.getAllSurveysId()));
            notificationGroupsModel.setNotificationPersisted(newNotifications);
        }
        return notificationGroupsModel;
    }

    /**
     * With update true this makes a blocking HTTP call and stores the result. With false it only
     * returns the stored flag.
     */
    public boolean isNotificationEnabled(boolean update) {
        boolean isNotificationEnabled;
        if (update) {
            SurveysListModel surveysListModel = calls.surveysCall(URL_BASE);
            isNotificationEnabled = surveysListModel != null && surveysListModel.getNotificationPrefPublished() != null;
            NotificationPreferencesWrapper.setHasNotificationPush(this.context, isNotificationEnabled);

            if (isNotificationEnabled) {
                String survey = surveysListModel.getNotificationPrefPublished().getSurvey();
                NotificationPreferencesWrapper.saveSurveyPush(this.context, survey);
            }
        } else {
            isNotificationEnabled = NotificationPreferencesWrapper.hasNotificationPush(this.context);
        }
        return isNotificationEnabled;
    }

    /**
     * @param masBaseUrl: mas url
     * @param MASApiKey:  mas api key
     * @return String with full mas preferences url
     */
    public String makeSurveyURL(String masBaseUrl, String MASApiKey) {
        return masBaseUrl + "/Android/" + MASApiKey;
    }

    /**
     * @return String with notifications preferences selected by user
     */
    private Set<String> getPersistedSelectedString() {

        return getPersistedString(SELECTED_PREFERENCE_KEY);
    }

    /**
     * @return String with notifications preferences unselected by user
     */
    private Set<String> getPersistedUnSelectedString() {

        return getPersistedString(UNSELECTED_PREFERENCE_KEY);
    }

    /**
     * @return Set with notifications preferences persisted under the given key
     */
    private Set<String> getPersistedString(String PREFERENCE_KEY) {

        //get shared persisted
        String value = preferences.getString(PREFERENCE_KEY, null);

        //initialize Set<String> array
        Set<String> setString = new HashSet<String>();

        //decode String value into Set<String>
        if (!TextUtils.isEmpty(value)) {
            // split drops the trailing empty piece, so "a/b/" reads back as {"a","b"}. An empty or
            // missing value gives an empty set.
            String[] valueSplited = value.split(SEPARATOR);
            for (int i = 0; i < valueSplited.length; i++) {
                setString.add(valueSplited[i]);
            }
        }

        //return decoded Set<String>
        return setString;
    }

    private Set<String> intersect(Set<String> a, Set<String> b) {
        Set<String> res = new HashSet<String>();
        for (String el : a) {
            if (b.contains(el)) {
                res.add(el);
            }
        }
        return res;
    }

    private Set<String> union(Set<String> a, Set<String> b) {
        Set<String> res = new HashSet<String>();
        for (String el : a) {
            if (!b.contains(el)) {
                res.add(el);
            }
        }

        for (String bItem : b) {
            res.add(bItem);
        }
        return res;
    }

    private Set<String> substract(Set<String> a, Set<String> b) {
        Set<String> res = new HashSet<String>();
        for (String el : a) {
            if (!b.contains(el)) {
                res.add(el);
            }
        }
        return res;
    }

    /**
     * @param currentLastModifiedDate: last notification file update date
     * @return true if file was updated, false otherwise
     */
    private boolean wasNotificationPrefUpdated(Date currentLastModifiedDate) {

        boolean result = false;
        // Uses the same pattern as saveLastModified in downloadNotifications, so the stored date
        // can be read back.
        Date lastDatePreference = NotificationPreferencesWrapper.getLastModified(context, "dd-MM-yyyy HH:mm:ss Z");

        if (lastDatePreference == null) {
            result = true;
        } else if (currentLastModifiedDate.compareTo(lastDatePreference) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Read notifications persisted into disk
     *
     * @return instance of 'NotificationGroupsModel'
     */
    private NotificationGroupsModel readNotificationsFile() {

        // Same path that saveToDisk in NotificationCalls writes to. Returns null when the file is
        // missing or is not valid JSON.
        String inFile = APP_FILE_DIR + "/" + Constant.MAS_NOTIFICATION_FILE;

        try {
            String inData = Utils.getStringFromFile(inFile);
            return new NotificationGroupsModel(inData);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return null;
    }
}
