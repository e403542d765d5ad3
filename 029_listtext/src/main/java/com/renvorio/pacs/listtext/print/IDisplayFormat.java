package com.renvorio.pacs.listtext.print;

import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;

/**
 * Film size, resolution, orientation and image box layout of a film box.
 */
public interface IDisplayFormat {

	/**
	 * The unrotated film size; when isRotated is true, the sheet takes its height as its width.
	 */
	public IFilmSize getFilmSize();

	public IFilmBoxResolution getFilmBoxResolution();

	/**
	 * May be null when the format has no layout the renderer knows.
	 */
	public IFilmBoxLayout getFilmBoxLayout();

	/**
	 * Landscape: width and height of the film are swapped.
	 */
	public boolean isRotated();
}
