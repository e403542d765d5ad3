package com.renvorio.pacs.listtext.print;

import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;

/**
 * A way to print film sessions (DICOM printer, local printer, preview).
 */
public interface IPrintManagement {

	/**
	 * A new job that is not started yet: the caller runs it.
	 */
	public IPrintContext printFilmSession(MapperFilmSession mfs);

	/**
	 * Which of Gray and Color this print management can print. Callers should offer only these.
	 */
	public PrintColor[] getSupportedColors();

	/**
	 * The resolution to render with; ignored by print managements whose device gives the
	 * resolution.
	 */
	public default void setResolutionDPI(int resolution) {
	}
}
