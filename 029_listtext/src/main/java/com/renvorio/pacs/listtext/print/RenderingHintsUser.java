package com.renvorio.pacs.listtext.print;

import java.awt.RenderingHints;

/**
 * A print management that renders film boxes itself and takes the rendering hints to use.
 */
public interface RenderingHintsUser {

	/**
	 * The hints this print management renders its film boxes with.
	 */
	public void setRenderingHints(RenderingHints renderingHints);
}
