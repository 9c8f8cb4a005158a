/*
 * Holds one analytics event: a numeric id, a timestamp, an optional position and a map of named
 * extra parameters, plus a timer that measures how long the event was active. Parameters are added
 * as plain, ofuscated (passed through PMLibSecurity with a per-key number on output), hidden
 * (never output), appended string lists or counters. getOrderedValues turns the map into an array
 * in the order given at construction, and toString renders it as JSON. The timer methods share
 * state under timeLock: start opens the timer, nested resume and pause calls count active users,
 * and finish writes the measured milliseconds into a parameter.
 */
package com.galdaro.mas.android.library.v3.model;

import com.galdaro.mas.android.library.utils.PMLibSecurity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MASEvent implements IMASEvent, IMASEvent.EventConstants{
 
  private int eventId;
  private boolean needPosition;
  private long date;
  private String position;
  
  private Set<String> ofuscatedParameters;
  private Set<String> hiddenParameters;
  /**
   * The per-key number handed to encriptMetadataToHex with ofuscated values;
   * addOfuscatedExtraParameter stores 2.
   */
  private Map<String, Integer> ofuscatedNumbers;
  
  /**
   * excludedParamsFromCopy lists the keys that copy leaves out; null means copy takes every key.
   */
  private String[] parametersOrder, excludedParamsFromCopy;
  
  protected boolean wasPlaying = false;
  protected HashMap<String, Object> extraParameters;
  /**
   * For each counter key, the secondary keys already counted, so incCounter(key, secondaryKey)
   * counts each secondary key only once.
   */
  private HashMap<String, Set<String>> counterCollections;  
  
  /**
   * Shared by all events and guarded by the MASEvent class lock in toString, since
   * SimpleDateFormat keeps mutable state.
   */
  private static SimpleDateFormat dateFormatter;
  
  public int getEventId() {
    return eventId;
  }
  
  public IMASEvent setDate(long date) {
    this.date = date;
    return this;
  }

  public long getDate() {
    return date;
  }
  
  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }
  
  public boolean needPosition() {
    return needPosition;
  }
  
  /**
   * The date is set to the creation time here; setDate or setCurrentDate can change it later.
   */
  protected MASEvent( int id, boolean position, String[] order, String[] excludedParamsFromCopy){
	  eventId = id;
	  needPosition = position;
	  this.parametersOrder = order;
	  this.excludedParamsFromCopy = excludedParamsFromCopy;
	  setCurrentDate();
	  extraParameters = new HashMap<String, Object>();
  }

  public static IMASEvent newInstance( int id, boolean position, String[] order, String[] excludedParamsFromCopy ) {
    MASEvent event = new MASEvent(id, position, order, excludedParamsFromCopy);
    return event;
  }

  public static IMASEvent newInstance( int id, boolean position, String[] order ) {
    MASEvent event = new MASEvent(id, position, order, null);
    return event;
  }

  public IMASEvent setCurrentDate() {
    return setDate(System.currentTimeMillis());
  }

  public IMASEvent addExtraParameter(String key, Object o) {
    extraParameters.put(key, o);
    return this;
  }
  
  public IMASEvent addExtraParameters(HashMap<String, Object> extraParameters) {
    for(String key : extraParameters.keySet()){
      addExtraParameter(key, extraParameters.get(key));
    }
    return this;
  }

  public IMASEvent addOfuscatedExtraParameter(String key, Object value) {
    return addOfuscatedExtraParameterWithNumber(key, value, 2);
  }

  /**
   * The key stays in the ofuscated set even if addExtraParameter later overwrites its value, so
   * that value is still encoded on output.
   */
  public IMASEvent addOfuscatedExtraParameterWithNumber(String key, Object value, int number) {
    if(ofuscatedParameters == null) ofuscatedParameters = new HashSet<String>();
    if(ofuscatedNumbers == null) ofuscatedNumbers = new HashMap<String, Integer>();
    
    ofuscatedParameters.add(key);
    ofuscatedNumbers.put(key, number);
    return addExtraParameter(key, value);
  }
  
  public IMASEvent addHiddenExtraParameter(String key, Object value) {
    if(hiddenParameters == null) hiddenParameters = new HashSet<String>();  
    
    hiddenParameters.add(key);
    return addExtraParameter(key, value);
  }

  
  
  public IMASEvent addCounterExtraParameter(String key) {
    extraParameters.put(key, 0);
    return this;
  }

  /**
   * The key must be absent or already hold a StringBuffer, otherwise the cast throws
   * ClassCastException. Example: "a", then "b" with separator "," leaves "a,b".
   */
  public IMASEvent concatExtraParameter(String key, String str, String separator) {
    StringBuffer sb = (StringBuffer)extraParameters.get(key);
    if(sb == null) {
      sb = new StringBuffer(str);
      extraParameters.put(key, sb);
    } else {
      sb.append(separator).append(str);
    }
    
    return this;
  }

  /**
   * A null array changes nothing. For a new key the first number starts the buffer with no leading
   * separator: [1,2,3] with "-" gives "1-2-3", and a later [4] makes it "1-2-3-4". An empty array
   * on a new key stores an empty buffer.
   */
  public IMASEvent concatExtraParameter(String key, int[] intArray, String separator) {
    if(intArray != null){
      int startIndex = 0;
      StringBuffer sb = (StringBuffer)extraParameters.get(key);
      
      if(sb == null) {
        //Creo un buffer con un primer valor
        sb = new StringBuffer();
        extraParameters.put(key, sb);
        if(intArray.length > 0){
          sb.append(intArray[0]);
          startIndex++;
        }
      }

      if(intArray.length > 0){
        for(int i=startIndex; i < intArray.length; i++){
          sb.append(separator).append(intArray[i]);
        }        
      }      
    }

    return this;
  }
  
  /**
   * The key must first be set up with addCounterExtraParameter; an absent key or a non-Integer
   * value throws.
   */
  public IMASEvent incCounter(String key){
    Integer value = (Integer)extraParameters.get(key);
    extraParameters.put(key, value.intValue() + 1);
    return this;
  }
  
  /**
   * Counts distinct secondary keys. Under one key, "x" raises the counter from 0 to 1, "x" again
   * leaves it at 1, and "y" raises it to 2.
   */
  public IMASEvent incCounter(String key, String secondaryKey) {
    if(counterCollections == null) {
      counterCollections = new HashMap<String, Set<String>>();
    }
    
    if(counterCollections.containsKey(key)) {
      if(counterCollections.get(key).add(secondaryKey)) {
        incCounter(key);
      }
    } else {
      counterCollections.put(key, new HashSet<String>());
      counterCollections.get(key).add(secondaryKey);
      incCounter(key);
    }
    return this;
  }
  
  public String getExtraParameter(String key) {
    Object o = extraParameters.get(key);
    return o == null ? null : o.toString();
  }
  
  public String getExtraParameter(String key, String predefinedValue) {
    Object o = extraParameters.get(key);
    return o != null ? o.toString() : predefinedValue;
  }
  
  /**
   * Timer state: users counts nested resumes, lastPlayTime marks when users last rose from 0, and
   * totalDuration sums the closed active spans. All are read and written under timeLock.
   */
  private long startTime = 0L, lastPlayTime = 0L, users = 0L, totalDuration = 0L;
  private final Object timeLock = new Object();
  
  /**
   * Restarts the timer with one user; totalDuration is not reset here, only by finish.
   */
  public IMASEvent start() {
    synchronized(timeLock){
      startTime = System.currentTimeMillis();
      lastPlayTime = startTime;
      users = 1L;
      return this;      
    }
  }
  
  /**
   * Before any start, resume starts the timer. Otherwise it marks a new active span only when the
   * count was 0, so nested resumes do not move lastPlayTime.
   */
  public IMASEvent resume() {
    synchronized(timeLock){
      if(startTime == 0L) start();
      else{
        if(users == 0L){
          lastPlayTime = System.currentTimeMillis();
        }
        users++;
      }
      return this;
    }
  }
  
  /**
   * Only the pause that brings users to 0 closes the span; with two users the first pause just
   * decrements. Extra pauses at 0 do nothing.
   */
  public IMASEvent pause() {
    synchronized(timeLock){
      if(users > 0L){
        users--;
        if(users == 0L){
          totalDuration += (System.currentTimeMillis() - lastPlayTime);            
        }        
      }
      return this;      
    }
  }
  
  /**
   * Works like pause but also sets wasPlaying, which getWasPlaying reports.
   */
  public IMASEvent pauseBackground() {
    synchronized(timeLock){
      if(users > 0L){
        wasPlaying = true;
        users--;
        if(users == 0L){
          totalDuration += (System.currentTimeMillis() - lastPlayTime);            
        }
      }
      return this;      
    }
  }
  
  /**
   * Clears wasPlaying and moves the event date to now, then resumes exactly as resume does.
   */
  public IMASEvent resumeBackground() {
    wasPlaying = false;
    setCurrentDate();
    synchronized(timeLock){
      if(startTime == 0L) start();
      else{
        if(users == 0L){
          lastPlayTime = System.currentTimeMillis();
        }
        users++;
      }
      return this;      
    }
  }
  
  /**
   * Closes the current span at once, whatever the nesting depth, and drops users to 0.
   */
  public IMASEvent forcePause() {
    synchronized(timeLock){
      if(users > 0L){
        totalDuration += (System.currentTimeMillis() - lastPlayTime);
      }
      users = 0L;
      return this;      
    }
  }
  
  public IMASEvent finish() {
    return finish("timespan");
  }

  /**
   * Throws when the key holds a non-Long value, so an earlier finish result may be overwritten but
   * other parameters may not. Does nothing if the timer never started. Example: start at 0, pause
   * at 5000, resume at 8000 and finish at 10000 give 5000 + 2000 = 7000; with no completed pause
   * the result is simply now minus startTime. Resetting startTime makes the next resume start
   * afresh, while users is left as it is.
   */
  public IMASEvent finish(String key) {
    if(extraParameters.containsKey(key) && !(extraParameters.get(key) instanceof Long)) {
      throw new IllegalArgumentException("The key [ " + key + " ] is already in use.");
    } 
    synchronized(timeLock){
      if(startTime != 0L){
        long result = 0;
        if(totalDuration == 0L){
          result = System.currentTimeMillis() - startTime;
        }else{
          result = totalDuration + (users > 0L ? System.currentTimeMillis() - lastPlayTime : 0L);
        }
        extraParameters.put(key, result);
        startTime = 0L;
        totalDuration = 0L;
      }
    }
    return this;        
  }

  /**
   * The copy is built through newInstance, so it has no exclusion list, a fresh date, no position,
   * no timer state and no ofuscated or hidden markings. Values are shared by reference, so a
   * StringBuffer appended on one event is seen by the other.
   */
  public IMASEvent copy() {
    IMASEvent copy = newInstance(eventId, needPosition, parametersOrder);
    copy.setWasPlaying(wasPlaying);
    
    HashMap<String, Object> newExtraParameters = new HashMap<String, Object>();
    
    Iterator<Map.Entry<String, Object>> it = extraParameters.entrySet().iterator();
    
    if(excludedParamsFromCopy == null) {
      //All fields will be copied
      while(it.hasNext()){
        Map.Entry<String, Object> pair = (Map.Entry<String, Object>)it.next();
        newExtraParameters.put(pair.getKey(), pair.getValue());
      }
    } else {
      //Just the keys that are not in excludedParamsFromCopy will be copied
      while(it.hasNext()){
        Map.Entry<String, Object> pair = (Map.Entry<String, Object>)it.next();
        if(!Arrays.asList(excludedParamsFromCopy).contains(pair.getKey())) {
          newExtraParameters.put(pair.getKey(), pair.getValue());
        }
      }      
    }
    
    copy.addExtraParameters(newExtraParameters);
    return copy;
  }
  
  public boolean getWasPlaying() {
    return wasPlaying;
  }
  
  public void setWasPlaying(boolean wasPlaying) {
    this.wasPlaying = wasPlaying;
  }
  
  /**
   * Hidden keys are skipped without leaving a gap, so the array keeps its full length with null
   * slots at the end: order [a, h, c] with h hidden gives [a, c, null]. Missing values become
   * empty strings.
   */
  public String[] getOrderedValues() {
    String[] r = new String[parametersOrder.length];
    
    int i=0;
    for(String key : parametersOrder) {
      if(hiddenParameters != null && hiddenParameters.contains(key)) {
        continue; //OMIT
      } else if(ofuscatedParameters != null && ofuscatedParameters.contains(key)) {
        String value = getExtraParameter(key, "");
        if(value != null){
          value = PMLibSecurity.encriptMetadataToHex(value, ofuscatedNumbers.get(key));
        }
        r[i++] = value;
      } else {
        r[i++] = getExtraParameter(key, "");
      }
    }
    
    return r;
  }

  public String toString() {
    String result;

    String formattedDate;
    // Lazily creates the shared formatter and formats under the same lock.
    synchronized(MASEvent.class) {
      if(dateFormatter == null) {
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS z", Locale.US);
      }
      formattedDate = dateFormatter.format(date);
    }
    
    try {
      // Extra parameters are serialized first, so a parameter named "id", "date" or "position" is
      // overwritten by the event's own fields.
      JSONObject json = new JSONObject(extraParameters);
      json.put("id", eventId);
      json.put("date", formattedDate);
      json.put("position", position);
      result = json.toString(4);
    } catch(Exception e) {
      e.printStackTrace();
      result = "[ ERROR ]";
    }

    return result;
  }
  
}
