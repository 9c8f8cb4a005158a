/*
 * Static helpers that time article, section and ad reading by parking events in MASClient's lazy
 * storage under derived keys. A start call creates and starts the event the first time and resumes
 * it afterwards, and a stop or pause call pauses it. A send call pops the event, finishes it and
 * queues it. Every call goes through MASClient.MAS(), so an init overload must have run first.
 * Section tracking remembers the last section key in static state, so that section can be paused
 * or resumed without its parameters.
 */
package com.galdaro.mas.android.library.v3;

import android.util.Log;

import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class MASClientHelper {

	// Key of the last section event created
	private static String lastSectionEventKey = "";
	
	public interface KeyPrefix {
		
		public static final String READSECTION = "READSECTION";
		public static final String VISIT_ARTICLE = "VISITARTICLE";
		public static final String VISIT_AD = "VISITAD";
	}
	
	public interface GroupKeys {
		
		public static final String GROUP_READSECTION = "GROUP_READSECITON";
	}
		
	public interface UniqueKeys {
	
		public static final String WEB_LINK = ";*webLink*;";
	}
	
	/**
	 * concatKeys builds section keys from the first five of these names, in this same order.
	 */
	public static final String[] BASIC_ORDER_TIME = new String[] { 
		"tpuIDsys", 
		"tpuID", 
		"pubID", 
		"edcID", 
		"addonID", 
		"timespan" };
	
	public static final String[] BASIC_ORDER_CAT_TIME = new String[] { 
		"tpuIDsys", 
		"tpuID", 
		"pubID", 
		"edcID", 
		"addonID", 
		"pageItemId",
		"artIDs",
		"timespan" };

	public static final String[] BASIC_ORDER_CAT = new String[] { 
		"tpuIDsys", 
		"tpuID", 
		"pubID", 
		"edcID", 
		"addonID", 
		"pageItemId",
		"artIDs" };
	
	/**
	 * The key "VISITARTICLE" + artId, for example "VISITARTICLE42", starts with letters and so
	 * passes pushEventLazy's all-digit check. A second start resumes the stored event, so time
	 * accumulates in one event until sendReadArticle pops it.
	 */
	public static void startReadArticle(String artId, String groupId, HashMap<String, Object> extraParameters) {
		
		// evento irrepetible
		String key = KeyPrefix.VISIT_ARTICLE + artId;
		
		// si no existe 
		if ( MASClient.MAS().hasEventLazy(key) == false ){
			
			IMASEvent event = MASEvent.newInstance(7, false, IMASEvent.ParamOrders.READ_ARTICLE_ORDER);
			event.addExtraParameters(extraParameters);
			event.addExtraParameter("artId",artId);
			event.start();
			
			// Se anade el evento a las listas
			if ( groupId != null ){
				// The key is also listed under groupId, so sendGroupEvents or
				// sendDiferentGroupEvents sends it with the rest of that group.
				MASClient.MAS().pushEventLazy(groupId, key, event);			
			}else{
				MASClient.MAS().pushEventLazy(key, event);
			}
			
		// si ya existe
		} else {
		
			IMASEvent event = MASClient.MAS().getEventLazy(key);
			event.resume();
		}
	}
	
	public static void startReadArticle(String articleId, HashMap<String, Object> extraParameters) {

		MASClientHelper.startReadArticle(articleId, null, extraParameters);
	}
	
	public static void stopReadArticle(String articleId) {
		
		String key = KeyPrefix.VISIT_ARTICLE + articleId;
		// getEventLazy reports a missing key through MASClient's exception path, so a stop must
		// follow a start for the same article.
		IMASEvent event = MASClient.MAS().getEventLazy(key);
		event.pause();
	}
	
	public static void sendReadArticle(String articleId) {
		
		String key = KeyPrefix.VISIT_ARTICLE + articleId;
		MASClientHelper.sendGenericEventIfExists(key);
	}
	
	public static void sendShare(String artId, HashMap aExtraData) {
				
		// Built and queued at once; nothing is parked in lazy storage.
		IMASEvent event = MASEvent.newInstance(26, false, IMASEvent.ParamOrders.SHARE_ORDER);
		event.addExtraParameters(aExtraData);
		event.addExtraParameter("artId",artId);
		MASClient.MAS().sendEvent(event);
		Log.d("MAS","MAS sendShare");
	}

	public static void sendReadUrl(String url, HashMap aExtraData) {

		IMASEvent event = MASEvent.newInstance(28, false, IMASEvent.ParamOrders.READ_URL_ORDER);
		event.addExtraParameters(aExtraData);
		event.addExtraParameter("URL",url);
		MASClient.MAS().sendEvent(event);
		Log.d("MAS","MAS sendReadUrl");
	}
	
	public static void startReadSection(String section, HashMap aExtraData){

		// Pauses every section event in the group first, so at most one section keeps running.
		MASClientHelper.pauseGroupEvents(GroupKeys.GROUP_READSECTION);
		
		// aExtraData must be non-null, with String values under the five id names. For example,
		// tpuIDsys "a", pubID "p" and section "home" give "a__p__" and the key
		// "READSECTION_a__p___home".
		String tpuIds = concatKeys(aExtraData);		
		String key = KeyPrefix.READSECTION + "_" + tpuIds + "_" + section;
		// Stored even when the event already exists, so pauseLastSection and resumeReadSection act
		// on the section just opened.
		lastSectionEventKey = key;
		
		// si no existe
		if ( MASClient.MAS().hasEventLazy(key) == false ){
			
			IMASEvent event = MASEvent.newInstance(29, false, IMASEvent.ParamOrders.READ_SECTIONS_ORDER);
			event.addExtraParameters(aExtraData);
			event.addExtraParameter("section",section);
			event.start();
			MASClient.MAS().pushEventLazy(GroupKeys.GROUP_READSECTION, key, event);
			Log.d("MAS","*** ReadSection Se crea un nuevo evento:" + section);
		
		// ya existe
		} else {
			
			IMASEvent event = MASClient.MAS().getEventLazy(key);
			event.resume();
			Log.d("MAS","*** ReadSection Play:" + section);
		}
	}
	
	public static void resumeReadSection(){
		
		if ( MASClient.MAS().hasEventLazy(lastSectionEventKey) == true ){
			IMASEvent lastEvent = MASClient.MAS().getEventLazy(lastSectionEventKey);
			lastEvent.resume();
			Log.d("EVENTOS", "*** READSECTION Play: " + lastSectionEventKey);
		} else {
			Log.d("eventos", "*** READSECTION EVENTO NO EXISTE");
		}
	}
	
	public static void sendReadSection(){
		
		// Pops, finishes and sends every section in the group; lastSectionEventKey then names a
		// key that is no longer stored.
		MASClientHelper.sendGroupEvents(GroupKeys.GROUP_READSECTION);
	}
	
	/**
	 * The key is fixed, so at most one ad event is parked and a repeated start resumes it.
	 */
	public static void startReadAd() {
		
		// evento irrepetido
		String key = KeyPrefix.VISIT_AD;
		
		// si no existe 
		if ( MASClient.MAS().hasEventLazy(key) == false ){
			
			IMASEvent event = MASEvent.newInstance(25, false, IMASEvent.ParamOrders.READ_AD_ORDER);
			event.start();
			MASClient.MAS().pushEventLazy(key, event);
			
		// si ya existe
		} else {
		
			IMASEvent event = MASClient.MAS().getEventLazy(key);
			event.resume();
		}
	}
	
	public static void sendReadAdWithExtraParams(HashMap aExtraData) {
		
		String key = KeyPrefix.VISIT_AD;
		IMASEvent event;
		
		if (  MASClient.MAS().hasEventLazy(key) == false ){
		
			event = MASEvent.newInstance(25, false, IMASEvent.ParamOrders.READ_AD_ORDER);
			
		// evento existe
		} else {
			
			// The ad event is popped, so it is removed from lazy storage and sent once. With
			// no stored event, a fresh event that was never started is sent.
			event = MASClient.MAS().popEventLazy(key);
			event.forcePause();
			event.finish();	
		}
		
		// Extras are added just before queuing, whichever branch produced the event.
		event.addExtraParameters(aExtraData);
		MASClient.MAS().sendEvent(event);
	}

	public static void sendGenericEventIfExists(String key) {
		
		// Checking first keeps a missing key away from popEventLazy's error path; an absent event
		// is skipped.
		if ( MASClient.MAS().hasEventLazy(key) == true ){
			
			IMASEvent event = MASClient.MAS().popEventLazy(key);
			event.finish();
			MASClient.MAS().sendEvent(event);
		}
	}
	
	public static void sendGroupEvents(String groupId) {
		
		ArrayList<IMASEvent> eventArray = MASClient.MAS().popGroupEventsLazy(groupId);
		MASClientHelper.sendEventArray(eventArray);
	}
	
	public static void sendDiferentGroupEvents(String groupId){
		
		ArrayList<IMASEvent> eventArray = MASClient.MAS().popDifferentGroupEventsLazy(groupId);
		MASClientHelper.sendEventArray(eventArray);
	}
	
	public static void pauseGroupEvents(String groupId) {
		
		ArrayList<IMASEvent> eventArray = MASClient.MAS().getGroupEventsLazy(groupId);
		MASClientHelper.pauseEventArray(eventArray);
	}
	
	public static void sendAllLazyEvents(){
		
		MASClientHelper.sendEventArray(MASClient.MAS().popAllLazyEvents());
	}
	
	/**
	 * Each event is finished before sendEvent queues it. Queued sends run in list order on
	 * MASClient's single sender thread.
	 */
	private static void sendEventArray(ArrayList<IMASEvent> eventArray){
		
		if ( eventArray != null ){
			for ( IMASEvent evento: eventArray ){
				evento.finish();
				MASClient.MAS().sendEvent(evento);
			}
		}
	}
	
	private static void pauseEventArray(ArrayList<IMASEvent> eventArray){
		
		if ( eventArray != null ){
			for ( IMASEvent evento: eventArray ){
				evento.pause();
			}
		}
	}
	
	
	public static void pauseLastSection(){
		
		// As in resumeReadSection: with no section started, or once sendReadSection has sent it,
		// there is nothing to pause.
		if ( MASClient.MAS().hasEventLazy(lastSectionEventKey) == true ){
			IMASEvent lastSection = MASClient.MAS().getEventLazy(lastSectionEventKey);
			lastSection.pause();
			Log.d("MAS","*** READSECTION Pause");
		}
	}	
	
	/**
	 * Missing ids become empty strings, so the result always has four separators; only tpuID "7"
	 * gives "_7___".
	 */
	public static String concatKeys(HashMap<String, String> extraData){
		
		String separator = "_";
		
		String result;
		result = extraData.containsKey("tpuIDsys") ? extraData.get("tpuIDsys") : "";
		result += separator + (extraData.containsKey("tpuID") ? extraData.get("tpuID") : "");
		result += separator + (extraData.containsKey("pubID") ? extraData.get("pubID") : "");
		result += separator + (extraData.containsKey("edcID") ? extraData.get("edcID") : "");
		result += separator + (extraData.containsKey("addonID") ? extraData.get("addonID") : "");
		
		return result;
	}
	
	

   
}
