/*
 * Reads the printer list under listtext.print.dicom_printers from the global configuration and
 * builds one DicomPrinterWrapper per entry, handing them out through a single eagerly created
 * instance.
 */
package com.renvorio.pacs.listtext.lta.print.remote;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

public class DicomPrinterFactory {
    private static DicomPrinterFactory	instance	= new DicomPrinterFactory();
    private static ALogger log = ALogger.getLogger(DicomPrinterFactory.class);
    /**
     * Returns the factory instance
     */
    public static DicomPrinterFactory getInstance() {
	return instance;
    }

    public List<DicomPrinterWrapper> getDicomPrinters() {
	ArrayList<DicomPrinterWrapper> printers = new ArrayList<DicomPrinterWrapper>();
	IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
	IConfigurationList list = config.getList("listtext.print.dicom_printers");
	// Name, host, port and calledAET are required; callingAET and xml are optional and stay null
	// when absent.
	for (IConfigurationProvider el : list) {
	    String name = "";
		try {
			name = el.getString("name");
		    String host = el.getString("host");
		    int port = (int) el.getLong("port");
		    String calledAET = el.getString("calledAET");
		    String callingAET = null;
		    if (el.exists("callingAET")) {
		    	callingAET = el.getText("callingAET");
		    }
		    String xml = null;
		    if (el.exists("xml")) {
		    	xml = el.getText("xml");
		    }
			printers.add(new DicomPrinterWrapper(name, host, port, calledAET, callingAET, xml));
		} catch (Exception e) {
			// Any failure drops only this entry and the loop continues; the name in the message is
			// empty if reading the name itself failed, and the exception is not logged.
			log.error("Could not load printer definition of printer:" + name);
		}
	}
	return printers;
    }
}
