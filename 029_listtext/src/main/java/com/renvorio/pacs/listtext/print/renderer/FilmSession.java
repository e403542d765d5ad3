package com.renvorio.pacs.listtext.print.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The film boxes printed together, in print order.
 */
public class FilmSession {

	/**
	 * Returns the live list, not a copy; changes go straight into the session.
	 */
	private final List<FilmBox> filmBoxes = new ArrayList<FilmBox>();

	public List<FilmBox> filmBoxes() {
		return filmBoxes;
	}
}
