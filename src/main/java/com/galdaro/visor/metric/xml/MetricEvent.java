/*
 * Models one metric event: an optional type plus up to eight optional context sections, each held
 * as its own object and filled through chained setters. toString renders the event as an XML
 * document with a metricevent root, writing the type as an attribute and appending each present
 * section's own XML in a fixed order. toJSON and fromJSON convert to and from a JSON object whose
 * keys name the same sections. Sending is handed to an ISend callback set from outside, and clone
 * copies each section through that section's own clone.
 */
package com.galdaro.visor.metric.xml;

import com.galdaro.visor.metric.xml.eventdata.EventData;
import com.galdaro.visor.utils.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricEvent implements Cloneable
{

	
	public static String LOG_TAG = "MetricEventXML";
    /**
     * Event kinds. A constant's position sets its bit in getMask, and its name sets both the XML
     * literal and the JSON type value, so reordering or renaming constants changes what is
     * produced and what fromJSON accepts.
     */
    public enum EventType {        
		APPLAUNCH,
		VISITSPLASH,
		APPACTIVATE,
		APPDESACTIVATE,
		ITEMPURCHASED,
		ISSUEDOWNLOAD,
		ISSUEDOWNLOADEND,
		ISSUEDELETION,
		VISITISSUESTART,
		VISITISSUEEND,
		VISITPAGE,
        VISITNAVIGATOR,
        VISITURL,
        SLIDESHOW,
        PAGELINK,
        AUDIOPLAY,
        VIDEOPLAY,
        EMBEDDED,		
        LAYER,
        ARTLINK,
        VISITKIOSKEND,
        KIOSKINTERACTION,
        VISITLIBRARYEND,
        LIBRARYINTERACTION,
        STRIP,
        VIEW360,
        HOTSPOT,
        ;

        public String getLiteral()
        {        	
        	// Lowercases with an English locale so the literal does not depend on the device's
        	// default locale; VISITISSUESTART becomes visitissuestart.
        	return toString().toLowerCase(Locale.ENGLISH);
        }
        
        public int getMask()
        {
        	// One bit per constant, taken from its position: APPLAUNCH is 1, VISITSPLASH is 2,
        	// ISSUEDOWNLOAD (ordinal 5) is 32. The shift is done in int.
        	return 1 << ordinal();
        }
        
        /**
         * ORs together the bit of every constant, the same bits getMask gives; with the 27
         * constants listed the result is 2^27 - 1.
         */
        public static long allEventsMask()
        {
        	long event_mask = 0 ;
            for (int i = 0; i<values().length; i++)
        		event_mask |= (1 << i);
            
            return event_mask;
        }
        
        public static String allEventsLiteral()
        {
        	return "allevents";
        }
    };


	private EventData mEventData;
	private EventType mType;
	private TimeCtx mTimeCtx;
	private IssueCtx mIssueCtx;
	private PubCtx mPubCtx;
	private AppCtx mAppCtx;
	private DeviceCtx mDeviceCtx;
	private DeviceInfo mDeviceInfo;
	private LoginCtx mLoginCtx;
	
	/**
	 * Callback that performs the actual delivery; it is null until setSendImplementation is
	 * called, and clone does not carry it over.
	 */
	private ISend mSendImplementation;    
	
	public interface ISend
	{		
		public abstract void Send();		
	}
	
	public void setSendImplementation(ISend implementation)
	{
		mSendImplementation=implementation;
	}
	
	public void send()
	{
		// With no implementation set, send does nothing.
		if (mSendImplementation!=null)
			mSendImplementation.Send();
	}
	    
	public MetricEvent ()
	{
		super();
	}
	
	public MetricEvent(MetricEvent.EventType type)
	{
		super();
		// A null type leaves the event untyped, the same as the no-argument constructor.
		if (type != null)
			this.mType = type;
	}

	/**
	 * Builds the root's type attribute with a leading space, so VISITPAGE gives type="visitpage"
	 * after a space; an untyped event gets an empty string and so a bare metricevent tag.
	 */
	private String getTypeValue()
	{
		String retorno = "";
		if (mType != null)
		{
			StringBuffer ret = new StringBuffer();
			ret.append(" type=\"").append(mType.getLiteral()).append("\"");
			retorno = ret.toString();
		}
		return retorno;
	}
	
	private String getEventDataValue()
	{
		// The section helpers from here on share one pattern: a present section's XML plus a
		// newline, or an empty string so toString leaves that section out.
		return mEventData != null ? mEventData.toString() + "\n" : "";
	}
	
	public String getTimeCtxValue()
	{
		return mTimeCtx != null ? mTimeCtx.toString() +"\n" : "";
	}
	
	public String getIssueCtxValue()
	{
		return mIssueCtx != null ? mIssueCtx.toString() +"\n" : "";
	}
	
	public String getPubCtxValue()
	{
		return mPubCtx != null ? mPubCtx.toString()+"\n" : "";
	}
	
	public String getAppCtxValue()
	{
		return mAppCtx != null ? mAppCtx.toString() +"\n" : "";
	}
	
	public String getDeviceCtxValue()
	{
		return mDeviceCtx != null ? mDeviceCtx.toString() +"\n" : "";
	}
	
	public String getDeviceInfoValue()
	{
		return mDeviceInfo != null ? mDeviceInfo.toString() +"\n" : "";
	}
	public String getLoginCtxValue()
	{
		return mLoginCtx != null ? mLoginCtx.toString() +"\n" : "";
	}
	
	
	public MetricEvent setType(EventType type){
		this.mType = type;
		return this;
	}
	
	public MetricEvent setEventData(EventData mEventData) {
		this.mEventData = mEventData;
		return this;
	}
	
	public MetricEvent setTimeCtx(TimeCtx mTimeCtx) {
		this.mTimeCtx = mTimeCtx;
		return this;
	}		

	public MetricEvent setIssueCtx(IssueCtx mIssueCtx) {
		this.mIssueCtx = mIssueCtx;
		return this;
	}

	public MetricEvent setPubCtx(PubCtx mPubCtx) {
		this.mPubCtx = mPubCtx;
		return this;
	}

	public MetricEvent setAppCtx(AppCtx mAppCtx) {
		this.mAppCtx = mAppCtx;
		return this;
	}

	public MetricEvent setDeviceCtx(DeviceCtx mDeviceCtx) {
		this.mDeviceCtx = mDeviceCtx;
		return this;
	}	
	
	public MetricEvent setDeviceInfo(DeviceInfo mDeviceInfo) {
		this.mDeviceInfo = mDeviceInfo;
		return this;
	}
	
	public MetricEvent setLoginCtx(LoginCtx mLoginCtx) {
		this.mLoginCtx = mLoginCtx;
		return this;
	}
	
	
	public EventData getEventData() {
		return mEventData;
	}
	
	public EventType getType() {
		return mType;
	}
	
	public TimeCtx getTimeCtx() {
		return mTimeCtx;
	}

	public PubCtx getPubCtx() {
		return mPubCtx;
	}
	
	public DeviceCtx getDeviceCtx() {
		return mDeviceCtx;
	}
	
	public LoginCtx getmLoginCtx() {
		return mLoginCtx;
	}	
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Builds the copy through the constructor and setters rather than Object.clone, so each
		// section is copied by its own clone and the send callback stays unset on the copy.
		MetricEvent newClone = new MetricEvent(mType);
		newClone.setEventData((EventData) ((mEventData != null) ? mEventData.clone() : null));
		newClone.setTimeCtx((TimeCtx) ((mTimeCtx != null) ? mTimeCtx.clone() : null));
		newClone.setIssueCtx((IssueCtx) ((mIssueCtx != null) ? mIssueCtx.clone() : null));
		newClone.setPubCtx((PubCtx) ((mPubCtx != null) ? mPubCtx.clone() : null));
		newClone.setAppCtx((AppCtx) ((mAppCtx != null) ? mAppCtx.clone() : null));
		newClone.setDeviceCtx((DeviceCtx) ((mDeviceCtx != null) ? mDeviceCtx.clone() : null));
		newClone.setDeviceInfo((DeviceInfo) ((mDeviceInfo != null) ? mDeviceInfo.clone() : null));
		newClone.setLoginCtx((LoginCtx) ((mLoginCtx != null) ? mLoginCtx.clone() : null));
		return newClone;
	}
	
	public MetricEvent cloneEvent()
	{
		MetricEvent evento = null;
		try 
		{
			// On CloneNotSupportedException the failure is logged and null is returned, so callers
			// must handle a null result.
			evento = (MetricEvent)this.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			LogUtils.wtf(LOG_TAG, "Error en la llamada clone()");
		}
		return evento;
	}
	
	@Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer();		
		// The section order is fixed: event data, time, issue, publication, app, device context,
		// device info, login.
		ret.append("<?xml version=\"1.0\"?>").append("\n")
		   .append("<?xml-stylesheet type=\"text/xsl\" href=\"metric.xsl\"?>")
		   .append("<metricevent")
		   .append(getTypeValue()).append(">")
		   .append("\n")
		   .append(getEventDataValue())
		   .append(getTimeCtxValue())
		   .append(getIssueCtxValue())
		   .append(getPubCtxValue())
		   .append(getAppCtxValue())
		   .append(getDeviceCtxValue())
		   .append(getDeviceInfoValue())
		   .append(getLoginCtxValue())
		   .append("</metricevent>")
		;
		   
		return ret.toString();
	}
	/**
	 * Returns null when the key is absent or getString fails, which lets fromJSON treat every
	 * section as optional.
	 */
	private static String getValue(JSONObject jsonObj, String clave)
	{
		String valor = null;
		try {
			valor = jsonObj.getString(clave);
		} catch (JSONException e) {
		}
		return valor;		
	}
	public static MetricEvent fromJSON(String jsonObjStr)
	{
		MetricEvent evento = null;
		try 
		{
			// The event is created before parsing, so JSON text that fails to parse yields an
			// empty event rather than null.
			evento = new MetricEvent();
			JSONObject jsonObj = new JSONObject(jsonObjStr);
			String valor = getValue(jsonObj, "-type");
			if (valor != null)
				evento.mType = MetricEvent.EventType.valueOf(valor);
			valor = getValue(jsonObj,"eventData");
			// The type is read first because EventData.fromJSON receives it along with the event
			// data text.
			evento.mEventData = EventData.fromJSON(evento.mType,valor);

			valor = getValue(jsonObj,"timectx");
			evento.mTimeCtx = TimeCtx.fromJSON(valor);
			
			valor = getValue(jsonObj,"issuectx");
			evento.mIssueCtx = IssueCtx.fromJSON(valor);
			
			valor = getValue(jsonObj,"pubctx");
			evento.mPubCtx = PubCtx.fromJSON(valor);
			
			valor = getValue(jsonObj,"appctx");
			evento.mAppCtx = AppCtx.fromJSON(valor);
			
			valor = getValue(jsonObj,"devicectx");
			evento.mDeviceCtx = DeviceCtx.fromJSON(valor);
			
			valor = getValue(jsonObj,"deviceinfo");
			evento.mDeviceInfo = DeviceInfo.fromJSON(valor);
			
			valor = getValue(jsonObj,"loginctx");
			evento.mLoginCtx = LoginCtx.fromJSON(valor);
		} 
		catch (JSONException e) 
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
		}
		return evento;
	}
	
	public JSONObject toJSON()
	{
		JSONObject jsonObj = new JSONObject();
		
		try 
		{
			// The enum object itself is stored under -type. The sections after it are written only
			// when present, so absent ones leave no key.
			jsonObj.put("-type",mType);
			if (mEventData != null)
				jsonObj.put("eventData",mEventData.toJSON());
			if (mTimeCtx != null)
				jsonObj.put("timectx",mTimeCtx.toJSON());
			if (mIssueCtx != null)
				jsonObj.put("issuectx",mIssueCtx.toJSON());
			if (mPubCtx != null)
				jsonObj.put("pubctx",mPubCtx.toJSON());
			if (mAppCtx != null)
				jsonObj.put("appctx",mAppCtx.toJSON());
			if (mDeviceCtx != null)
				jsonObj.put("devicectx",mDeviceCtx.toJSON());
			if (mDeviceInfo != null)
				jsonObj.put("deviceinfo",mDeviceInfo.toJSON());
			if (mLoginCtx != null)
				jsonObj.put("loginctx",mLoginCtx.toJSON());
		} 
		catch (JSONException e) 
		{
			LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
		}
		
		return jsonObj;
	}
}
