/*
 * Downloads the notification settings resource and turns its JSON into a NotificationGroupsModel
 * that maps each category name to its list of push options. doNetworkAction does the whole job:
 * ResourcesManager fetches the URL given at construction into a local file, IOUtils reads that
 * file as text, and two nested loops build one NotificationPushModel per option. Any failure, from
 * the download to a missing JSON key, leaves the method as an exception, so no partial model is
 * returned.
 */
package com.galdaro.visor.resourcesmanager.networktask;

import com.galdaro.visor.resourcesmanager.NetworkTask;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotificationsTask extends NetworkTask<Void,Void,NotificationGroupsModel>{

	protected String mUrl;

	public GetNotificationsTask(String url) {
		mUrl = url;
	}

	@Override
	protected NotificationGroupsModel doNetworkAction() throws Exception {
		File f = null;

		try{
			f = ResourcesManager.getInstance().getResourceFromURL(this.mUrl, "", "notifications.json");
		}catch (Throwable e) {
			// Wrapping lets Errors as well as checked exceptions leave through the declared throws
			// Exception.
			throw new Exception(e);
		}

		String response = IOUtils.getStringFromFile(f.getAbsolutePath());

		JSONArray categoriesGrouped = new JSONObject(response).getJSONArray("categories");

		NotificationGroupsModel categoryGroup = new NotificationGroupsModel();

		for(int i = 0; i < categoriesGrouped.length(); i++){

			JSONObject jsonObject = categoriesGrouped.getJSONObject(i);

			String groupName = jsonObject.getString("category");

			JSONArray options = jsonObject.getJSONArray("options");

			List<NotificationPushModel> categories = new ArrayList<NotificationPushModel>();

			for(int h = 0; h < options.length(); h++){
				
				NotificationPushModel aux = new NotificationPushModel(options.getJSONObject(h));

				categories.add(aux);

			}

			// This is a HashMap put, so a category name that appears twice keeps only the options
			// of its last occurrence.
			categoryGroup.putGroupCategories(groupName, categories);
		}
		
		return categoryGroup;
	}

}
