package com.dordarex.jvision.main;

/**
 * This interface is implemented by {@link IToolBarTabPanel}s that can remove their GUI to the Main Menu and remove
 * it from their position in the tool bar.
 */
public interface IHideableToolBarTabPanel 
{
    /**
     * This method is called by JVision as soon as the user switches to the actual screen layout and the mini
     * applications of the tool bar are not supposed to be shown anymore.
     */
    void hideGUI();
}
