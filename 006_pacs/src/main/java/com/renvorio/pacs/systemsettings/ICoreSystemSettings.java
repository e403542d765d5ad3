/*
 * Contract for formatting dates, times and person names; EXT_PT is the extension point id that
 * SystemSettingsFactoryEclipseImpl uses to look up an implementation.
 */
package com.renvorio.pacs.systemsettings;

import java.util.Date;

public interface ICoreSystemSettings {
    
    public static final String EXT_PT = "com.renvorio.pacs.core.shared.CoreSystemSettings";

    String formatDate(Date date);
    
    String formatTime(Date date);
    
    String formatDateTime(Date date);
    
    String getDisplayName(IPerson person);
}
