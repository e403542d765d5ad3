package com.renvorio.pacs.listtext.print.renderer;

import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One film (page) to render: its layout and, once laid out on a {@link FilmBoxSheet}, its image
 * boxes in layout order.
 */
public class FilmBox {

	/**
	 * May be null; FilmBoxSheet then makes a single image box over the whole printable area.
	 */
	private IFilmBoxLayout filmBoxLayout;
	/**
	 * Cleared and refilled by every FilmBoxSheet.layout(), so boxes added by hand do not survive a
	 * layout.
	 */
	private final List<ImageBox> imageBoxes = new ArrayList<ImageBox>();

	public IFilmBoxLayout getFilmBoxLayout() {
		return filmBoxLayout;
	}

	public void setFilmBoxLayout(IFilmBoxLayout filmBoxLayout) {
		this.filmBoxLayout = filmBoxLayout;
	}

	/**
	 * The live list; filled by {@link FilmBoxSheet#layout()}.
	 */
	public List<ImageBox> imageBoxes() {
		return imageBoxes;
	}
}
