package com.renvorio.pacs.listtext.lta.base.help;

import java.awt.Component;

import javax.swing.Icon;

public interface IHelpModule {

    /** Eclipse ExtensionPoint-ID */
    final static String EXT_PT = "com.renvorio.pacs.listtext.lta.base.HelpModule";

    /**
     *
     * @return name of help module
     */
    String getModuleName();
    /**
     * start help module dialog
     * @param parent parent window
     */
    void showHelpDialog(Component parent);

    /**
     * @return icon representing the help module
     */
    Icon getModuleIcon();

    /**
     * module priority for ordering modules within list of help modules
     */
    int getDisplayOrderPriority();

    /**
     * initialize resources of the help module.
     */
    void initialize();

    /**
     * @return True, if a module should appear in "visible" button bars, if it can be invoked by a user
     */
    boolean isVisible();

}
