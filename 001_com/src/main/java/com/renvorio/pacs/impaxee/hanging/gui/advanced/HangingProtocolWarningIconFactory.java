package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;

import javax.swing.Icon;

/**
 * Gives the icon of a tree node with errors or warnings. The icons are loaded once per factory,
 * so equal states give the same icon instance.
 */
public class HangingProtocolWarningIconFactory {

    private final Icon errorIcon;
    private final Icon warningIcon;

    public HangingProtocolWarningIconFactory(IComponentFactory componentFactory) {
        PIconFactory iconFactory = new PIconFactory(componentFactory, 16);
        // The icons are loaded once here, and getIcon hands out these same instances, so comparing
        // icons by identity works.
        errorIcon = iconFactory.loadIcon(HangingProtocolWarningIconFactory.class, "hangingGUI/error_16x16.png");
        warningIcon = iconFactory.loadIcon(HangingProtocolWarningIconFactory.class, "hangingGUI/warning_number.svg");
    }

    /**
     * An error wins over a warning; with neither, null is returned.
     */
    public Icon getIcon(boolean hasError, boolean hasWarning) {
        // Example: hasError and hasWarning both true give the error icon.
        if (hasError) {
            return errorIcon;
        }
        if (hasWarning) {
            return warningIcon;
        }
        return null;
    }
}
