/*
 * Holds a page description fixed at construction (film size, resolution, rotation and layout) and
 * returns each value unchanged. No argument is checked, so any getter may return null.
 * LocalPrintContext.renderFilmBox treats a null resolution as 300 DPI. When this format belongs to
 * the first film box of a local print job, isRotated decides landscape or portrait for the whole
 * job.
 */
package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;

/**
 * Display format of a local printer page (or of a preview): paper, resolution, orientation and
 * layout as given.
 */
public class LocalPrintDisplayFormat implements IDisplayFormat {

	private final IFilmSize filmSize;
	private final IFilmBoxResolution resolution;
	private final boolean rotated;
	private final IFilmBoxLayout layout;

	public LocalPrintDisplayFormat(IFilmSize filmSize, IFilmBoxResolution resolution, boolean rotated, IFilmBoxLayout layout) {
		this.filmSize = filmSize;
		this.resolution = resolution;
		this.rotated = rotated;
		this.layout = layout;
	}

	@Override
	public IFilmSize getFilmSize() {
		return filmSize;
	}

	@Override
	public IFilmBoxResolution getFilmBoxResolution() {
		return resolution;
	}

	@Override
	public IFilmBoxLayout getFilmBoxLayout() {
		return layout;
	}

	@Override
	public boolean isRotated() {
		return rotated;
	}
}
