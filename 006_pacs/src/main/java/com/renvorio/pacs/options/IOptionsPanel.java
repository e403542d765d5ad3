package com.renvorio.pacs.options;

import javax.swing.JPanel;

/**
 * This interface is for panel which is shown in the options dialog. Be
 * careful, all Swing Or SWT functionality isn't platform independent.
 */
public interface IOptionsPanel {
    /**
     * View of this options panel
     * @return The view.
     */
    @SuppressWarnings("javadoc")
    JPanel getView();

    /**
     * Persist the configurations of the operation 
     * panel into the iSYS internal configuration database 
     */
    void save();
    
    /**
     * Restore default values of root configuration of the options panel. This
     * can be accessed via {@link com.renvorio.pacs.config.IConfigurationProvider#getDefaultValue(String)}.
     */
    void restoreDefaults();
    
    /**
     * Will be called if RiysView is closing. If necessary, this will allow the release of resource and the unregistration
     * of any listener.
     */
    void destroy();
}
