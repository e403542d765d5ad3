package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.HashMap;

/**
 * Remembers the prefetch state of worklist items, keyed by UPS instance UID.
 * A state of 0 is not stored and is the default for unknown items.
 */
public class NormalizedWorklistItemPrefetchState {
    /**
     * One shared instance holds the state for all callers; the map is a plain HashMap with no
     * synchronization.
     */
    private static final NormalizedWorklistItemPrefetchState instance = new NormalizedWorklistItemPrefetchState();
    private HashMap<String, Integer> upsPrefetchState = new HashMap<String, Integer>();
    
    private NormalizedWorklistItemPrefetchState() {        
    }
    
    public static NormalizedWorklistItemPrefetchState getInstance() {
        return instance;
    }
    
    public void setPrefetchState(String upsInstanceUid, int prefetchState) {
        // A zero state is never stored, so setting 0 does not overwrite or remove an earlier
        // nonzero state for the same UID.
        if (prefetchState != 0) {
            upsPrefetchState.put(upsInstanceUid, new Integer(prefetchState));
        }
    }
    
    public int getPrefetchState(String upsInstanceUid) {
        Integer result = upsPrefetchState.get(upsInstanceUid);
        if (result == null) {
            // Unknown UIDs read as 0, the same as an explicitly set 0.
            return 0;
        } else {
            return result.intValue();
        }
    }
}
