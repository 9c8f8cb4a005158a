package com.galdaro.mas.android.library.v3.notificationpreference;

/**
 * Constant class for MAS preference keys
 */

public final class Constant {

    /**
     * Shared Preference name
     */
    public static final String SHARED_PREF_NAME = "galdaro";

    /**
     * Shared Preference syrvey.
     */
    public static final String SP_SURVEY = "sp_survey";

    /**
     * Shared Preference last modified.
     */
    public static final String SP_LAST_MODIFIED = "sp_last_modified";

    /**
     * Shared Preference has notification push.
     */
    public static final String SP_HAS_NOTIFICATION_PUSH = "sp_has_notification_push";

    /**
     * Shared Preference key for mas base url
     */
    public static final String URL_BASE_KEY = "urlBaseKey";

    /**
     * MAS Survey Notification key
     */
    public static final String MAS_SURVEY_TYPE_NOTIFICATION_PUSH = "notification_pref";
    /**
     * MAS base ulr
     */
    public static final String MAS_SURVEYS_URL = "http://service.example/devicerequest/rest/appprefs";

    /**
     * MAS notification file name
     */
    public static final String MAS_NOTIFICATION_FILE = "notifications.json";

    /**
     * MAS debug base url
     */
    public static final String MAS_DEBUG_ACTIVATE_URL = "https://service.example/rest/";

    /**
     * MAS notification ulr
     */
    public static final String MAS_NOTIFICATION_URL = "http://service.example/devicerequest/notificationparameters/";

    /**
     * MAS surveys key names enum
     */
    public enum MasSurveyTypes {

        /**
         * Each constant carries the survey key it stands for. NOTIFICATION_PUSH carries
         * MAS_SURVEY_TYPE_NOTIFICATION_PUSH, the "notification_pref" key.
         */
        NOTIFICATION_PUSH(MAS_SURVEY_TYPE_NOTIFICATION_PUSH);

        private String value;

        MasSurveyTypes(String val) {
            this.value = val;
        }

    }
}
