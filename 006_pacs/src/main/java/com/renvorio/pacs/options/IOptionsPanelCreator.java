package com.renvorio.pacs.options;

/**
 * This is the interface to implement OptionsPanelCreator
 */
public interface IOptionsPanelCreator {
    /**
     * The title of the tab in the optionsdialog.
     * @return The title.
     */
	String getTitle();

    /**
     * Creates one options panel. This panel will be shown in one tab of the 
     * opions dialog and holds all the components.
     * @return The panel.
     */
	IOptionsPanel createOptionsPanel();
	
	/**
	 * The priority, which tabs are at the left of the options dialog.
	 * @return The priority.
	 */
	int getSortingPriority();
}
