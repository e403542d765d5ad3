/*
 * Declares getters and setters for primary navigation in space and a secondary index, plus the 4D
 * run count and update flag.
 */
package com.renvorio.pacs.impaxee.splitsort;

public interface I4DProperties {
    
    public boolean isPrimaryNavigationInSpace();

    public void setPrimaryNavigationInSpace(boolean on);

    public int getSecondaryIndex();
    
    public void setSecondaryIndex(int secondaryIndex);
        
    public int getNumberOf4DRuns();
    
    public boolean isUpdateOn4DNavigationRequired();
    
}
