/*
 * Locates the concrete print-format factory by reflection and exposes the list of available print
 * formats. getInstance builds the implementation on its first call, using the class name that
 * FactorySelector returns for this class's name, and later calls reuse it.
 */
package com.renvorio.pacs.listtext.lta.print.formats;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.listtext.lta.print.IFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class PrintFormatFactory {

	private static PrintFormatFactory implementation;

	public static synchronized PrintFormatFactory getInstance() {
		if (implementation == null)
			initialize();
		return implementation;
	}

	public List<IFormat> getPrintFormats()
	{
		// Delegates to the static implementation, not to this object.
		return implementation.getPrintFormatsInt();
	}
	
	protected abstract List<IFormat> getPrintFormatsInt();

	private static synchronized void initialize() {
		Exception ex = null;

		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PrintFormatFactory.class.getName()));
			// The chosen class needs an accessible no-argument constructor; any reflection failure
			// ends in a RuntimeException that carries the cause.
			implementation = (PrintFormatFactory) clazz.getDeclaredConstructor().newInstance();
			
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException unsuccessful) {
			ex = unsuccessful;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + PrintFormatFactory.class.getName(), ex);
		}
	}

}
