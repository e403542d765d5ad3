package com.renvorio.pacs.data.shared.util;

import java.util.Collection;

/**
 * Provides all running cancelables
 * 
 */
public interface CancelableCollector {

    /**
     * Returns all running cancelables
     *
     * @return
     */
    public Collection<Cancelable> getCancelables();

    /**
     * Adds a cancelable
     *
     * @param cancelable
     */
    public void addCancelable(Cancelable cancelable);

    /**
     * Cancels all running cancelables and waits until they are done
     */
    public void cancelAll();

}
