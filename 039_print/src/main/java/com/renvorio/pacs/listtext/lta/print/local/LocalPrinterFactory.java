/*
 * Eagerly created singleton that builds LocalPrinter wrappers for platform print services,
 * according to two configuration flags.
 */
package com.renvorio.pacs.listtext.lta.print.local;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.lta.print.IPrinter;
import com.renvorio.pacs.listtext.print.localprint.LocalPrintManagement;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

public class LocalPrinterFactory {

	private static LocalPrinterFactory instance = new LocalPrinterFactory();

	public static LocalPrinterFactory getInstance() {
		return instance;
	}

	private LocalPrinterFactory() {

	}

	public List<IPrinter> getLocalPrinters() {
		ArrayList<IPrinter> printers = new ArrayList<>();

		boolean useLocal = ConfigurationProviderFactory.getConfig().getBoolean("listtext.print.use_local_printers");
		boolean useDefault = ConfigurationProviderFactory.getConfig().getBoolean("listtext.print.use_standard_local_printer");

		// Using all local printers takes precedence. The default printer alone is added only when
		// that flag is off and the standard-printer flag is on, and with both flags off the list
		// is empty.
		if (useLocal) {
			// get all local printers
			PrintService[] services = LocalPrintManagement.getPrintServices();
			for (PrintService service : services) {
				if (service != null) {
					LocalPrinter newPrinter = new LocalPrinter(service);
					printers.add(newPrinter);
				}
			}
		} else if (useDefault) {
			PrintService service = LocalPrintManagement.getDefaultPrintService();
			if (service != null) {
				printers.add(new LocalPrinter(service));
			}
		}
		return printers;
	}

	public String getDefaultPrinterName() {
		// Returns null when the platform has no default print service; otherwise the service is
		// looked up a second time to get its name.
		if (LocalPrintManagement.getDefaultPrintService() == null) {
			return null;
		}

		return LocalPrintManagement.getDefaultPrintService().getName();
	}

}
