package com.renvorio.pacs.listtext.lta.base.mimeview;

import java.awt.Component;

/**
 * A MIME view that shows the file inside a component of the program.
 */
public interface IComponentMimeView extends IMimeView {

	/**
	 * Returns the root component of this view.
	 */
	public Component getAWTRootComponent();
}
