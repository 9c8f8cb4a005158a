/*
 * Represents a weblink element with optional id and url attributes and converts it both ways:
 * toString writes it as an XML element, while toJSON and fromJSON use an object nested under the
 * "weblink" key. clone builds a new instance from the same two strings.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representación de la siguiente etiqueta:
 * 
 * <weblink id="" url="http://www.url.com/" />
 * 
 */
public class EventDataWebLink extends EventData
{
	public static String LOG_TAG = "EventDataWebLink";

	// Atributos opcionales
	/*
	 * El identificador de este enlace puede permitir identificar posiciones del documento.
	 */
	private String mId;

	// Atributos obligatorios
	/*
	 * La URL a la que hace referencia este enlace.
	 */
	private String mURL;

	public EventDataWebLink(String id, String url)
	{
		mId = id;
		mURL = url;
	}
	
	/**
	 * Returns the id attribute with a trailing space, or an empty string when the id is null so
	 * that the attribute is left out.
	 */
	private String getIdValue(){
		String ret = "";
		if(mId != null){
			StringBuffer sb = new StringBuffer();
			sb.append("id=\"").append(mId).append("\" ");
			ret = sb.toString();
		}
		return ret;
	}
	
	private String getUrlValue(){
		String ret = "";
		if(mURL != null){
			StringBuffer sb = new StringBuffer();
			// Only ampersands are escaped, so a url of a?b&c is written as a?b&amp;c.
			sb.append("url=\"").append(mURL.replaceAll("&", "&amp;")).append("\" ");
			ret = sb.toString();
		}
		return ret;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		EventDataWebLink newClone = new EventDataWebLink(mId, mURL);
		return newClone;
	}
	
	@Override
	public String toString()
	{
		// The inherited content buffer is replaced before filling, so repeated calls don't pile up
		// text. The parent's toString is called only after it is filled. With both attributes set,
		// the element ends with two spaces before "/>".
		content = new StringBuffer("");

		content.append("<weblink ").append(getIdValue()).append(getUrlValue()).append(" />");
		// Appendeamos el contenido de la clase padre
		return super.toString();
	}

	/**
	 * Returns null for null input, for JSON with no "weblink" object, or when parsing throws, in
	 * which case the error is logged.
	 */
	public static EventData fromJSON(String jsonString)
	{
		EventDataWebLink obj = null;
		if (jsonString == null)
		{
			obj = null;
		}
		else
		{
			try
			{
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONObject locationJson = getJsonObject(jsonObj, "weblink");
				if (locationJson == null)
				{
					obj = null;
				}
				else
				{
					String id = getJsonString(locationJson, "id");
					String url = getJsonString(locationJson, "url");
					
					obj = new EventDataWebLink(id, url);
				}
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
			JSONObject objWebLink = new JSONObject();
			// putOpt skips null values, so a missing id or url is left out of the nested object
			// rather than written.
			objWebLink.putOpt("id", mId);
			objWebLink.putOpt("url", mURL);
			
			obj.putOpt("weblink", objWebLink);
		}
		catch (JSONException e)
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject" , e);
		}
		
		return obj;
	}
}
