/*
 * Holds push notification options grouped by category name and tracks which of them are persisted,
 * that is selected. The groups are filled either from the JSON text given to the second
 * constructor or entry by entry through addCategoriesGrouped and putGroupCategories. The persisted
 * flag itself lives in each NotificationPushModel, so the selected and unselected id sets are
 * recomputed from the map on every call rather than stored.
 */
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

	/**
	 * Maps each category name to its pushes; it is a HashMap, so the group order from the JSON is
	 * not kept, and a repeated name replaces the earlier list.
	 */
	private Map<String,List<NotificationPushModel>> mCategoriesGrouped;

	public NotificationGroupsModel(){
		mCategoriesGrouped = new HashMap<String, List<NotificationPushModel>>();
	}

	/**
	 * @param json {"categories":[{"category":name,"options":[push,...]},...]}
	 */
	public NotificationGroupsModel(String json) throws JSONException {
		this();
		JSONArray categories = new JSONObject(json).getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			addCategoriesGrouped(categories.getJSONObject(i));
		}
	}

	/**
	 * Returns the live map, so changes made by the caller are seen by every other method here.
	 */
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

	/**
	 * Marks the pushes of these ids as persisted (selected); the others keep their state.
	 */
	public void setNotificationPersisted(Set<String> ids) {
		for (List<NotificationPushModel> pushes : mCategoriesGrouped.values()) {
			for (NotificationPushModel push : pushes) {
				if (ids.contains(push.getId())) {
					push.setPersisted(true);
				}
			}
		}
	}

	public void setNotificationPersisted(boolean persisted, String id) {
		for (List<NotificationPushModel> pushes : mCategoriesGrouped.values()) {
			for (NotificationPushModel push : pushes) {
				// An id listed under several categories is updated in every one of them.
				if (push.getId().equals(id)) {
					push.setPersisted(persisted);
				}
			}
		}
	}

	public boolean isNotificationPersisted(String id) {
		return getNotificationsId(true).contains(id);
	}

	public Set<String> getNotificationSelected() {
		return getNotificationsId(true);
	}

	public Set<String> getNotificationUnSelected() {
		return getNotificationsId(false);
	}

	/**
	 * Example: groups A:[p1,p2] and B:[p3] with only p2 persisted give {p2} for true and {p1,p3}
	 * for false; an id stored twice with different flags lands in both sets.
	 */
	private Set<String> getNotificationsId(boolean persisted) {
		Set<String> ids = new HashSet<String>();
		for (List<NotificationPushModel> pushes : mCategoriesGrouped.values()) {
			for (NotificationPushModel push : pushes) {
				if (push.isPersisted() == persisted) {
					ids.add(push.getId());
				}
			}
		}
		return ids;
	}

}
