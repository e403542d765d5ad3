/*
 * Declares a snapshot's layout plus a name and action ID, both readable and writable.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.hanging.model.ILayoutDefinition;

public interface ISnapshot {

    ILayoutDefinition getLayout();

    String getName();

    void setName(String newName);

    String getActionID();

    void setActionID(String actionID);

}
