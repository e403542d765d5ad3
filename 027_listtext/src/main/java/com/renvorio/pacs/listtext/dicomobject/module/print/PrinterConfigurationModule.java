/*
 * Carries a list of printer configuration items read from and written to the printer configuration
 * sequence. readFrom replaces the list with items built by PrinterConfigurationItem.createList,
 * and writeTo writes the list back as an optional attribute. The module reports itself as valid
 * and present for any dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PrinterConfigurationModule extends AbstractModule {

    /**
     * Starts empty, so a module that is never read still writes and returns a list, not null.
     */
    private List<PrinterConfigurationItem> printerConfigurations = new ArrayList<>();

    public PrinterConfigurationModule() {
        super(null);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean containsModule(Attributes ds) {
        return true;
    }

    @Override
    public void readFrom(Attributes ds) {
        // Replaces the whole list; if the sequence is absent, the list becomes empty rather than
        // null.
        printerConfigurations = PrinterConfigurationItem.createList(ds, Tag.PrinterConfigurationSequence);
    }

    @Override
    public void writeTo(Attributes ds) {
        set(printerConfigurations, ds, Tag.PrinterConfigurationSequence, Type.Optional);
    }

    /**
     * Returns the live list, so items added or removed here go out in the next writeTo.
     */
    public List<PrinterConfigurationItem> printerConfigurations() {
        return printerConfigurations;
    }
}
