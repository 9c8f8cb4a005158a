/*
 * Holds the publication context of a metric event as four optional parts, each a nested class with
 * string fields, and converts it to an XML pubctx fragment and to and from JSON. Each part renders
 * itself as a self-closing element built from per-attribute helpers, which yield key="value" or
 * nothing when the field is null. PubCtx joins the present parts in a fixed order. In JSON, part
 * fields use dash-prefixed keys and the parts sit under plain keys, mirroring attributes and child
 * elements. Cloning goes part by part through constructors, so copies share no part objects.
 */
package com.galdaro.visor.metric.xml;

import android.text.TextUtils;

import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PubCtx extends AbstractEvent implements Cloneable,Serializable
{
	private static final long serialVersionUID = 6893283353715465929L;
	public static String LOG_TAG="PubCtx";
	
	/**
	 * Each part is optional; null parts are left out of the XML and the JSON.
	 */
	private Tpu mTpu;
	private Pub mPub;
	private Edc mEdc;
	private Addon mAddon;
	
	/**
	 * Part built either from a PublicationType or from three strings; unlike the other three parts
	 * it extends AbstractEvent.
	 */
	public static class Tpu extends AbstractEvent implements Cloneable,Serializable
	{
		
		private static final long serialVersionUID = -6498297828172746408L;
		
		private String mIdSys;
		private String mId;
		private String mName;
		
		public String getIdSys()
		{
			// The plain getters return an empty string for a missing value, except getName here,
			// which returns the stored value, null included.
			return mIdSys != null ? mIdSys : "";
		}
		
		/**
		 * Attribute helpers end in a space so they can be appended back to back; only the name is
		 * HTML-encoded, so ids are written as given.
		 */
		public String getIdSysValue()
		{
			return mIdSys != null ? "idsys=\"" + mIdSys + "\" " : "";
		}
		
		public String getIdValue()
		{
			return mId != null ? "id=\"" + mId + "\" " : "";
		}
		
		public String getId()
		{
			return mId != null ? mId : "";
		}
		
		public String getNameValue()
		{
			return mName != null? "name=\"" + TextUtils.htmlEncode(mName) + "\" " : "";
		}
		
		public String getName()
		{
			return mName;
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			// Copies by construction; the fields are immutable strings, so sharing them is enough.
			Tpu newClone = new Tpu(mIdSys, mId, mName);
			return newClone;
		}
		
		@Override
		public String toString()
		{
			StringBuffer ret = new StringBuffer();
			// Example: idsys a, id 7, name x&y renders <tpu idsys="a" id="7" name="x&amp;y" />.
			ret.append("<tpu ").append(getIdSysValue()).append(getIdValue()).append(getNameValue()).append("/>");
			return ret.toString();
		}		
		
		public Tpu(String idSys, String id, String name)
		{
			super();
			this.mIdSys = idSys;
			this.mId = id;
			this.mName = name;
		}
		
		public Tpu(PublicationType pub)
		{
			super();
			this.mIdSys = pub.getIdsys();
			// Concatenation turns the id into a string, so mId is never null on this path.
			this.mId = "" + pub.getId();
			this.mName = pub.getName();
		}
		
		public static Tpu fromJSON(String jsonObjStr)
		{
			// Null text means the part was absent and gives null; text that fails to parse is
			// logged and also gives null.
			if (jsonObjStr == null)
				return null;
			
			Tpu evento = null;
			try 
			{
				JSONObject jsonObj = new JSONObject(jsonObjStr);
				// The keys carry a leading dash and are the same keys toJSON writes.
				String idSys = getJsonString(jsonObj, "-idsys");
				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");
				evento = new Tpu(idSys,id,name);
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(PubCtx.LOG_TAG, "Error al convertir String a JSONObject", e);
			}
			return evento;
		}
		
		public Object toJSON()
		{
			JSONObject jsonObj = new JSONObject();		
			try 
			{				
				// putOpt skips null values, so a missing field leaves no key and reads back as
				// absent.
				jsonObj.putOpt("-idsys", mIdSys);
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(PubCtx.LOG_TAG, "Error al convertir a JSONObject", e);
			}		
			return jsonObj;
		}
	}	
	
	/**
	 * Part with seven optional string fields; fromJSON and toJSON use the same seven dash-prefixed
	 * keys.
	 */
	public static class Pub implements Cloneable,Serializable
	{

		private static final long serialVersionUID = 2160647604566197804L;
		
		private String mId;
		private String mStoreproductid;
		private String mProductid;
		private String mNum;
		private String mDate;
		private String mName;
		private String mConsumid;
		
		public Pub(String id, String storeproductid, String productid, String consumid, String num, String date, String name)
		{
			super();
			this.mId = id;
			this.mStoreproductid = storeproductid;
			this.mProductid = productid;
			this.mConsumid = consumid;
			this.mNum = num;
			this.mDate = date;
			this.mName = name;
		}

		/**
		 * This constructor leaves consumid null, so that attribute is omitted from both the XML
		 * and the JSON.
		 */
		public Pub(Publication pub)
		{
			super();
			this.mId = "" + pub.getId();
			this.mStoreproductid = pub.getStoreproductid();
			this.mProductid = pub.getProductid();
			this.mNum = pub.getNum();
			this.mDate = pub.getDate();
			this.mName = pub.getName();
		}
		public String getId()
		{
			return mId != null ? mId : "";
		}
		
		public String getIdValue()
		{
			return mId != null ? "id=\"" + mId + "\" " : "";
		}
		
		public String getStoreproductidValue()
        {
	        return mStoreproductid != null ? "storeproductid=\"" + mStoreproductid + "\" " : "";
        }
		
		public String getProductidValue()
        {
	        return mProductid != null ? "productid=\"" + mProductid + "\" " : "";
        }
		
		public String getConsumidValue()
        {
	        return mConsumid != null ? "consumid=\"" + mConsumid + "\" " : "";
        }
		
		public String getNumValue()
		{
			return mNum != null ? "num=\"" + mNum + "\" " : "";
		}
		
		public String getDateValue()
		{
			return mDate != null ? "date=\"" + mDate + "\" " : "";
		}
		
		public String getDate()
		{
			return mDate != null ? mDate : "";
		}
		
		public String getNameValue()
		{
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\" "  : "";
		}

		public String getName()
		{
			return mName != null ? mName : "";
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			Pub newClone = new Pub(mId, mStoreproductid, mProductid, mConsumid, mNum, mDate, mName);
			return newClone;
		}
		
		@Override
		public String toString()
		{
			StringBuffer ret = new StringBuffer();
			// Attributes follow a fixed order: id, storeproductid, productid, consumid, num, date,
			// name.
			ret.append("<pub ").append(getIdValue()).append(getStoreproductidValue()).append(getProductidValue()).append(getConsumidValue()).append(getNumValue()).append(getDateValue()).append(getNameValue()).append("/>");
			return ret.toString();
		}
		
		public static Pub fromJSON(String jsonObjStr)
		{
			if (jsonObjStr == null)
				return null;
			Pub evento = null;
			try 
			{
				JSONObject jsonObj = new JSONObject(jsonObjStr);
				String id = getJsonString(jsonObj, "-id");
				String storeproductid = getJsonString(jsonObj, "-storeproductid");
				String productid = getJsonString(jsonObj, "-productid");
				String consumid = getJsonString(jsonObj, "-consumid");
				String num = getJsonString(jsonObj, "-num");
				String date = getJsonString(jsonObj, "-date");
				String name = getJsonString(jsonObj, "-name");
				
				evento = new Pub(id,storeproductid, productid, consumid,num,date,name);
			} 
			catch (JSONException e) 
			{
				// LOG_TAG here resolves to the enclosing PubCtx's tag.
				LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
			}
			return evento;
		}
		
		public Object toJSON()
		{
			JSONObject jsonObj = new JSONObject();		
			try 
			{				
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-storeproductid", mStoreproductid);
				jsonObj.putOpt("-productid", mProductid);
				jsonObj.putOpt("-consumid", mConsumid);
				jsonObj.putOpt("-num", mNum);
				jsonObj.putOpt("-date", mDate);
				jsonObj.putOpt("-name", mName);				
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
			}		
			return jsonObj;
		}
	}
		
	/**
	 * Part with an id and a name; its plain getters return the stored values, null included.
	 */
	public static class Edc implements Cloneable,Serializable
	{
		private static final long serialVersionUID = 610082386717348509L;
		private String mId;
		private String mName;
		
		public String getId()
		{
			return mId;
		}
		
		public String getName()
		{
			return mName;
		}
		
		public String getIdValue()
		{
			return mId != null ? "id=\"" + mId + "\" " : "";
		}
		
		public String getNameValue()
		{
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\" " : "";
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			Edc newClone = new Edc(mId,mName);
			return newClone;
		}
		
		@Override
		public String toString()
		{
			StringBuffer ret = new StringBuffer();
			// The attribute's trailing space plus the literal space before the slash give two
			// spaces when name is set, e.g. <edc id="3" name="n"  />.
			ret.append("<edc ").append(getIdValue()).append(getNameValue()).append(" />");
			return ret.toString();
		}
		
		public static Edc fromJSON(String jsonObjStr)
		{
			if (jsonObjStr == null)
				return null;
			Edc evento = null;
			try 
			{
				JSONObject jsonObj = new JSONObject(jsonObjStr);
				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");
				evento = new Edc(id,name);
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
			}
			return evento;
		}
		
		public Object toJSON()
		{
			JSONObject jsonObj = new JSONObject();		
			try 
			{				
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);				
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
			}		
			return jsonObj;
		}
		
		public Edc(String id, String name)
		{
			super();
			this.mId = id;
			this.mName = name;
		}
	}

	public static class Addon implements Cloneable,Serializable
	{
		private static final long serialVersionUID = -2414242723682058835L;
		
		private String mId;
		private String mName;
		
		public String getId()
		{
			return mId != null ? mId : "";
		}
		
		public String getIdValue()
		{
			// Unlike the other parts, these helpers add no trailing space; toString inserts one
			// between them.
			return mId != null ? "id=\"" + mId + "\"" : "";
		}
		
		public String getName()
		{
			return mName != null ? mName : "";
		}
		
		public String getNameValue()
		{
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\"" : "";
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			Addon newClone = new Addon(mId,mName);
			return newClone;
		}
		
		@Override
		public String toString()
		{
			StringBuffer ret = new StringBuffer();
			// Example: id 5 and name m give <addon id="5" name="m" />; with both null the output
			// is <addon   />.
			ret.append("<addon ").append(getIdValue()).append(" ").append(getNameValue()).append(" />");
			return ret.toString();
		}
		
		public static Addon fromJSON(String jsonObjStr)
		{
			if (jsonObjStr == null)
				return null;
			Addon evento = null;
			try 
			{
				JSONObject jsonObj = new JSONObject(jsonObjStr);
				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");
				evento = new Addon(id,name);
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
			}
			return evento;
		}
		
		public Object toJSON()
		{
			JSONObject jsonObj = new JSONObject();		
			try 
			{				
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);				
			} 
			catch (JSONException e) 
			{
				LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
			}		
			return jsonObj;
		}
		
		public Addon(String mId, String mName)
		{
			super();
			this.mId = mId;
			this.mName = mName;
		}
	}
	
	public PubCtx()
	{
		super();
	}

	/**
	 * Stores the four parts as given, without copying them.
	 */
	public PubCtx(Tpu tpu, Pub pub, Edc edc, Addon addon)
	{
		super();
		mTpu = tpu;
		mPub = pub;
		mEdc = edc;
		mAddon = addon;		
	}

	public PubCtx setTpu(Tpu mTpu)
	{
		this.mTpu = mTpu;
		return this;
	}
	
	public PubCtx setPub(Pub mPub)
	{
		this.mPub = mPub;
		return this;
	}
	
	public PubCtx setEdc(Edc mEdc)
	{
		this.mEdc = mEdc;
		return this;
	}
	
	public PubCtx setAddon(Addon mAddon)
	{
		this.mAddon = mAddon;
		return this;
	}
	
	public Tpu getTpu()
	{
		return mTpu;
	}
	
	public Pub getPub()
	{
		return mPub;
	}
	
	public Edc getEdc()
	{
		return mEdc;
	}
	
	public Addon getAddon()
	{
		return mAddon;
	}

	public String getTpuValue()
	{
		return mTpu != null ? mTpu.toString() : "";
	}
	
	public String getPubValue()
	{
		return mPub != null ? mPub.toString() : "";
	}
	
	public String getEdcValue()
	{
		return mEdc != null ? mEdc.toString() : "";
	}
	
	public String getAddonValue()
	{
		return mAddon != null ? mAddon.toString() : "";
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		PubCtx newClone = new PubCtx();
		// Each present part is copied by its own clone, so the copy shares no part objects with
		// this one.
		newClone.setTpu((Tpu) ((mTpu != null) ? mTpu.clone() : null));
		newClone.setPub((Pub) ((mPub != null) ? mPub.clone() : null));
		newClone.setEdc((Edc) ((mEdc != null) ? mEdc.clone() : null));
		newClone.setAddon((Addon) ((mAddon != null) ? mAddon.clone() : null));		
		return newClone;
	}
	
	@Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		// Parts are written back to back in the order tpu, pub, edc, addon, with no separators or
		// newlines; an empty context renders as <pubctx></pubctx>.
		ret.append("<pubctx>")
		   .append(getTpuValue())
		   .append(getPubValue())
		   .append(getEdcValue())
		   .append(getAddonValue())
		   .append("</pubctx>")
		;
   
		return ret.toString();
	}
	
	public static PubCtx fromJSON(String jsonObjStr)
	{
		// Null text returns null, but text that fails to parse still returns an empty PubCtx,
		// whereas the parts return null in that case.
		if (jsonObjStr == null)
			return null;
		
		PubCtx evento = new PubCtx();
				
		try 
		{
			JSONObject jsonObj = new JSONObject(jsonObjStr);
			// Each part is read as a string under its plain key and parsed by that part's own
			// fromJSON.
			evento.mTpu = Tpu.fromJSON(getJsonString(jsonObj, "tpu"));
			evento.mPub = Pub.fromJSON(getJsonString(jsonObj, "pub"));
			evento.mEdc = Edc.fromJSON(getJsonString(jsonObj, "edc"));
			evento.mAddon = Addon.fromJSON(getJsonString(jsonObj, "addon"));
		} 
		catch (JSONException e) 
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
		}
		return evento;
	}
	
	public Object toJSON()
	{
		JSONObject jsonObj = new JSONObject();		
		try 
		{			
			// Absent parts are passed as null, which putOpt skips, so their keys are left out.
			jsonObj.putOpt("tpu", mTpu != null ? mTpu.toJSON() : null);		
			jsonObj.putOpt("pub", mPub != null ? mPub.toJSON() : null);
			jsonObj.putOpt("edc", mEdc != null ? mEdc.toJSON() : null);
			jsonObj.putOpt("addon", mAddon != null ? mAddon.toJSON():null);			
		} 
		catch (JSONException e) 
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
		}		
		return jsonObj;
	}
	
}
