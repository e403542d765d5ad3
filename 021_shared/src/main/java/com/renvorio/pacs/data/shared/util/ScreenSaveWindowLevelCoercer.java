/*
 * For images whose third ImageType value is SCREEN SAVE and whose window width is exactly 1, sets
 * the window to width 1024 and center -512; a missing width reads as 0 and is left alone.
 */
package com.renvorio.pacs.data.shared.util;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class ScreenSaveWindowLevelCoercer implements IDicomObjectCoercer {

    private static final String SCREEN_SAVE = "SCREEN SAVE"; //$NON-NLS-1$

    @Override
    public void coerce(Attributes ds) {
        String[] type = ds.getStrings(Tag.ImageType);

        if (type == null)
            return;

        if (type.length < 3)
            return;

        if (!SCREEN_SAVE.equals(type[2]))
            return;

        // check if W/L settings are wrong
        double windowWidth = ds.getDouble(Tag.WindowWidth, 0);

        if (windowWidth != 1)
            return;

        // end of check
        ds.setDouble(Tag.WindowWidth, VR.DS, 1024);
        ds.setDouble(Tag.WindowCenter, VR.DS, -512);

    }

}
