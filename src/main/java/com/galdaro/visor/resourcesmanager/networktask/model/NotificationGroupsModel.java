package com.galdaro.visor.resourcesmanager.networktask.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationGroupsModel {

	private Map<String,List<NotificationPushModel>> mCategoriesGrouped;

	public NotificationGroupsModel(){
		mCategoriesGrouped = new HashMap<String, List<NotificationPushModel>>();
	}

	public Map<String,List<NotificationPushModel>> getCategoriesGrouped() {
		return mCategoriesGrouped;
	}

	public void putGroupCategories(String groupTitle,List<NotificationPushModel> categories) {
		this.mCategoriesGrouped.put(groupTitle, categories);
	}
	
	public void setCategoriesGrouped(Map<String,List<NotificationPushModel>> mCategoriesGrouped) {
		this.mCategoriesGrouped = mCategoriesGrouped;
	}



	public void addCategoriesGrouped(JSONObject jsonObject) throws JSONException{
		String groupName = jsonObject.getString("category");

		JSONArray options = jsonObject.getJSONArray("options");
		
		List<NotificationPushModel> categories = new ArrayList<NotificationPushModel>();

		for(int i = 0; i < options.length(); i++){
			categories.add( new NotificationPushModel(options.getJSONObject(i)));
		}

		this.putGroupCategories(groupName, categories);
	}
	
	/**
	 * 
	 * @return all the surveys ids
	 */
	public Set<String> getAllSurveysId(){
		Set<String> surveysId = new HashSet<String>();
		
		for(String key : this.mCategoriesGrouped.keySet()){
			for(NotificationPushModel notPush : this.mCategoriesGrouped.get(key)){
				surveysId.add(notPush.getId());
			}
		}
		
		return surveysId;
	}

}
