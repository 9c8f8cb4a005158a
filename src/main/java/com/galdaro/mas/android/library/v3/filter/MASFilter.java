package com.galdaro.mas.android.library.v3.filter;

import android.util.SparseArray;

import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;
import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;

public class MASFilter implements IMASFilter {
  
  private SparseArray< ArrayList< IMASRule > > filterRules = new SparseArray< ArrayList< IMASRule > >();
  
  private MASFilter(){
  }
  
  /**
   * Creates a new filter
   * @return IMASFilter the new filter 
   */
  public static IMASFilter createFilter() {
    return new MASFilter();
  }
  
  /* (non-Javadoc)
   * @see com.galdaro.mas.android.library.v3.filter.IMASFilter#addRuleForEventId(int, com.galdaro.mas.android.library.v3.filter.rule.IMASRule)
   */
  @Override
  public void addRuleForEventId(int eventId, IMASRule rule) {
    ArrayList<IMASRule> eventRules = filterRules.get(eventId);
    if(eventRules == null) {
      eventRules = new ArrayList<IMASRule>(1);
      filterRules.put(eventId, eventRules);
    }
    eventRules.add(rule);
  }
  
  /* (non-Javadoc)
   * @see com.galdaro.mas.android.library.v3.filter.IMASFilter#clear()
   */
  public void clear() {
    filterRules.clear();
  }
  
  /**
   * Returns boolean result of the applied filters.
   * 
   * @param event the MASEvent to apply the filter to
   * 
   * @return boolean
   */
  public boolean canSendEvent(MASEvent event) {
    ArrayList<IMASRule> eventRules = filterRules.get(event.getEventId());
    
    if(eventRules != null) {
      for(IMASRule rule:eventRules) {
        // The event is rejected as soon as one rule does not accept it
        if(!rule.isValid(event)) {
          return false;
        }
      }
    }
    
    return true;
  }

}
