package com.renvorio.pacs.listtext.lta.base.worklists;

/**
 * Interface to provide access to information provided with the normalized worklist items, but not as part of the attributes of a single
 * worklist item.
 */
public interface INormalizedWorklistContentDataInfo {
    /**
     * 
     * @return an iterator to iterate sequentially over all worklist items.
     */
    public Iterable<INormalizedWorklistItem> getItemIterator();
    
    /**
     * 
     * @return the worklist item that occurs before the current item in the list of worklist items. 
     */
    public INormalizedWorklistItem getPreviousItem();
    
    /**
     * 
     * @return the worklist item that occurs after the current item in the list of worklist items. 
     */
    public INormalizedWorklistItem getNextItem();
}
