/*
 * Builds a list of survey models from a JSON array, either given directly or parsed from text,
 * converting each element in array order, and looks up the first published notification-push
 * survey. An element that is not a JSON object makes getJSONObject throw JSONException, so one bad
 * element fails the whole construction.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.model;

import com.galdaro.mas.android.library.v3.notificationpreference.Constant;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SurveysListModel extends ArrayList<SurveysModel> {
    private static final long serialVersionUID = -925813992625330623L;


    public SurveysListModel(JSONArray array) throws ParseException, JSONException {

        for(int i = 0; i < array.length(); i++){
            this.add(new SurveysModel(array.getJSONObject(i)));
        }

    }

    public SurveysListModel(String stringJson) throws JSONException, ParseException {

        JSONArray array = new JSONArray(stringJson);

        for(int i = 0; i < array.length(); i++){
            this.add(new SurveysModel(array.getJSONObject(i)));
        }

    }

    /**
     * Returns the first match in list order, and null when nothing matches, including for an empty
     * list.
     */
    public SurveysModel getNotificationPrefPublished() {
        SurveysModel res = null;
        for (SurveysModel model:this){
            if (model.getSurveyType() == Constant.MasSurveyTypes.NOTIFICATION_PUSH && model.isPublished())
                return model;
        }
        return res;
    }

}
