/*
 * Adapts a printer configuration item and a DicomPrinterWrapper to the IDicomConfigProvider
 * interface used when a film session is mapped. Border and empty densities are copied from the
 * wrapper once, at construction. The medium, trim and printer-type flag are read from the wrapper
 * on each call, so later changes to the wrapper show up only in those values.
 */
package com.renvorio.pacs.listtext.lta.print.remote;

import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.module.print.Media;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;
import com.renvorio.pacs.listtext.lta.print.IDicomConfigProvider;

public class DicomConfigProvider implements IDicomConfigProvider {
    private PrinterConfigurationItem	config;
    private DicomPrinterWrapper			printer;
    private Density	borderDensity;
    private Density	emptyDensity;

    public DicomConfigProvider(PrinterConfigurationItem config, DicomPrinterWrapper printer) {
        super();
        this.config = config;
        this.printer = printer;
        // now init our densities
        Media selected = printer.getSelectedMedium();
        this.borderDensity = printer.getBorderDensity();
        // With no explicit empty density, the medium type decides: Paper gets WHITE and any other
        // type gets BLACK, so the wrapper must have a selected medium at this point.
        if (printer.getEmptyDensity() == null) {
            if (selected.getMediumType().equals(MediumType.Paper)) {
                // paper media: white
                this.emptyDensity = Density.WHITE;
             } else {
                // other medium types: black
                this.emptyDensity = Density.BLACK;
            }
        } else {
            this.emptyDensity =printer.getEmptyDensity();
        }
    }

    @Override
    public PrinterConfigurationItem getConfig() {
        return config;
    }

    @Override
    public Media getSelectedMedium() {
        return printer.getSelectedMedium();
    }

    @Override
    public Density getBorderDensity() {
        return borderDensity;
    }

    @Override
    public YesNo getTrim() {
        // Maps the wrapper's three-state Boolean to YesNo and keeps null as null, so an unset trim
        // stays unset instead of becoming No.
        Boolean trim = printer.getTrim();
        if (trim == null) {
            return null;
        } else {
            return trim ? YesNo.Yes : YesNo.No;
        }
    }

    @Override
    public Density getEmptyDensity() {
        return emptyDensity;
    }

    /* (non-Javadoc)
     * @see com.renvorio.pacs.listtext.lta.print.IDicomConfigProvider#isAgfaPrinter()
     */
    @Override
    public boolean isAgfaPrinter() {
        return printer.isAgfaPrinter();
    }

}
