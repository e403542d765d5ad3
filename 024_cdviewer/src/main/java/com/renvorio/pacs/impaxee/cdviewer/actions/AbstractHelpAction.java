/*
 * Base for actions that open a bundled PDF help file with the system viewer. The constructor
 * resolves the file once, preferring a language-specific name and falling back to a generic one.
 * The action is enabled only if one of them exists, and perform opens that file.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.tools.OpenLink;

import java.awt.Component;
import java.io.File;
import java.util.Locale;

abstract class AbstractHelpAction extends AbstractPAction {
    
    private static final String HELP_DIRECTORY_NAME = "HELP";
    
    /**
     * Null when no matching file was found; isEnabledImpl and perform both depend on it.
     */
    private File helpFile = null;

    public AbstractHelpAction(String iconName, String helpFileBaseName) {
        super(iconName, AbstractHelpAction.class);        
        // Upper-casing with the English locale keeps names such as "manual" becoming "MANUAL"
        // regardless of the default locale's casing rules.
        initHelpFile(helpFileBaseName.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Looks for HELP/<BASE><LANGUAGE>.PDF relative to the working directory, then HELP/<BASE>.PDF.
     * For base "MANUAL" and a German default locale, it first tries HELP/MANUALDE.PDF.
     */
    private void initHelpFile(String helpFileBaseName) {
        StringBuilder fileName = new StringBuilder();
        fileName.append(helpFileBaseName);
        fileName.append(Locale.getDefault().getLanguage().toUpperCase(Locale.ENGLISH));
        fileName.append(".PDF");
        helpFile = new File(HELP_DIRECTORY_NAME, fileName.toString());
        if (!helpFile.exists()) {
            // fall back to the file without language suffix
            helpFile = new File(HELP_DIRECTORY_NAME, helpFileBaseName + ".PDF");
            if (!helpFile.exists()) {
                // No help file available, disable action
                helpFile = null;
            }
        }
        
        if (helpFile != null) {
            // use the absolute path
            helpFile = new File(helpFile.getAbsolutePath());
        }
    }
    
    @Override
    protected boolean isEnabledImpl()
    {
        return helpFile != null;
    }

    @Override
    public String getGroupName()
    {
        return "INTERNAL";
    }

    @Override
    public boolean perform(Component uiComponent)
    {
        if (helpFile != null) {
            OpenLink.openFile(helpFile);
        }
        return true;
    }
}
