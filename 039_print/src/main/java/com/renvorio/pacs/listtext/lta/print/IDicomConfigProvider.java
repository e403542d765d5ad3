/*
 * Supplies the DICOM print settings that a format consults when building a film session. It is
 * passed to IFormat.getMapperFilmSession alongside the display format and print setting.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.module.print.Media;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;

public interface IDicomConfigProvider {
    Media getSelectedMedium();

    PrinterConfigurationItem getConfig();

    Density getBorderDensity();

    Density getEmptyDensity();

    boolean isAgfaPrinter();

    YesNo getTrim();

}
