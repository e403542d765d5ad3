/*
 * Checks that a local printer offers the resolutions its print service reports, once its settings
 * are read. The service and the settings are proxies: the service reports A4 and one 600 by 600
 * dpi resolution, and the settings hold no printers of their own and default to A4. The printer is
 * built, then initFromConfig and initDelayed are called in that order, and only after both are its
 * resolutions read.
 */
package com.renvorio.pacs.listtext.lta.print.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BiFunction;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterResolution;

import org.junit.jupiter.api.Test;

/**
 * A printer of the system in the print dialog: its paper sizes and resolutions are read from the
 * print service once the settings are in.
 */
class LocalPrinterTest {

	/**
	 * The answer function receives only the method name and the arguments; whatever it returns
	 * becomes the call's result.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(LocalPrinterTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answer.apply(method.getName(), args));
	}

	@Test
	void offersTheResolutionsThePrinterReports() {
		// getSupportedAttributeValues is answered according to the attribute class passed in;
		// every other method returns null.
		PrintService service = proxy(PrintService.class, (name, args) -> {
			if (name.equals("getName"))
				return "office";
			if (name.equals("getSupportedAttributeValues") && args[0] == Media.class)
				return new Media[] { MediaSizeName.ISO_A4 };
			if (name.equals("getSupportedAttributeValues") && args[0] == PrinterResolution.class)
				return new PrinterResolution[] { new PrinterResolution(600, 600, PrinterResolution.DPI) };
			return null;
		});
		// the settings as shipped: no printer of its own, A4 by default
		IConfigurationList printers = proxy(IConfigurationList.class,
				(name, args) -> name.equals("iterator") ? Collections.emptyIterator() : null);
		// Primitive getters get values of their own, because a null returned by a proxy for a
		// primitive return type throws a NullPointerException.
		IConfigurationProvider settings = proxy(IConfigurationProvider.class, (name, args) -> {
			switch (name) {
			case "getBoolean":
				return false;
			case "getLong":
				return 0L;
			case "getDouble":
				return 0.0;
			case "getList":
				return printers;
			case "getString":
				return "iso-a4";
			default:
				return null;
			}
		});
		LocalPrinter printer = new LocalPrinter(service);
		// Settings are applied before initDelayed, which is when the service is read.
		printer.initFromConfig(settings);
		printer.initDelayed();
		// The single reported resolution, 600 by 600 dpi, is both the only choice and the selected
		// one.
		assertEquals(1, printer.getResolutions().length);
		assertEquals(600, printer.getSelectedResolution().getResolutionDPI());
	}
}
