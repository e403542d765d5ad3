/*
 * Serializable pair of a storage destination name and a flag that marks the save as temporary.
 * Both values are fixed when the object is constructed and can only be read afterwards.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import java.io.Serializable;

public class PresentationStateSaveContext implements Serializable {

    private static final long serialVersionUID = 8456510398221698537L;
    private String storageDestination;
    private boolean temporary;

    public PresentationStateSaveContext(String storageDestination,
            boolean temporary) {
        this.storageDestination = storageDestination;
        this.temporary = temporary;
    }

    public String getStorageDestination() {
        return storageDestination;
    }

    public boolean isTemporary() {
        return temporary;
    }
}
