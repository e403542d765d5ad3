/*
 * Declares a plug-in contributed under EXT_PT that supplies a data container, writes its part into
 * a SetAsideState, applies a state back and reports readiness.
 */
package com.renvorio.pacs.listtext.setaside;

public interface ISetAsideHandler
{
    static String EXT_PT = "com.renvorio.pacs.listtext.integration.SetAsideHandler";

    ISetAsideData createEmptyDataContainer();

    void updateState(SetAsideState state) throws Exception;

    void applyState(SetAsideState state) throws Exception;
    
    boolean isReadyToUse();
}
