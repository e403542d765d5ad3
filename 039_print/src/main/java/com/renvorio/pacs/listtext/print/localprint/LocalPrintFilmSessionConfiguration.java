package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.print.mapper.IMapperFilmSessionConfiguration;

/**
 * Marks a film session as printed on a local printer; the local print management takes its
 * settings (medium, resolution, copies, orientation) from the display format and its own
 * construction.
 */
public class LocalPrintFilmSessionConfiguration implements IMapperFilmSessionConfiguration {

	/**
	 * Holds no settings; all it carries is its type.
	 */
	public LocalPrintFilmSessionConfiguration() {
	}
}
