package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * Listener about the workstation's own created objects
 */
public interface INewObjectListener {
    /**
     * Called when a new object has been created by the workstation itself
     *
     * @param obj
     *            new created object
     */
    void objectCreated(IObjectInfo obj);

}
