/*
 * Holds one text value, written as a what element or as a flat JSON object whose "what" key
 * carries the value. clone copies the value into a new instance.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Etiqueta what de EventData
 * 
 */
public class EventDataWhat extends EventData
{
	public static String LOG_TAG = "EventDataWhat";
	
	private String mValue;
	
	public EventDataWhat(String value){
		mValue = value;
	}
	
	private String getValue(){
		// A null value gives an empty element, <what></what>.
		return (mValue != null) ? mValue : "";
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		EventDataWhat data = new EventDataWhat(mValue);
		return data;
	}

	@Override
	public String toString()
	{
		content = new StringBuffer("");
		
		content.append("<what>").append(getValue()).append("</what>");
		// Appendeamos el contenido de la clase padre
		return super.toString();
	}

	public static EventData fromJSON(String json)
	{
		EventDataWhat obj = null;

		if (json == null)
		{
			obj = null;
		}
		else
		{
			try
			{
				JSONObject jsonObj = new JSONObject(json);
				// Returns null only for null input or JSON that fails to parse, which is logged.
				// Any parsed object yields an instance, whatever getJsonString returns for a
				// missing key.
				String value = getJsonString(jsonObj, "what");
				
				obj = new EventDataWhat(value);
				
			}
			catch (JSONException e)
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
			}
		}

		return obj;
	}

	@Override
	public Object toJSON()
	{
		JSONObject obj = new JSONObject();
		try
		{
			// putOpt leaves the key out when the value is null, giving {}.
			obj.putOpt("what", mValue);
		}
		catch (JSONException e)
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject" , e);
		}
		
		return obj; 
	}
}
