/*
 * Receives requests to rebuild a view's whole layout or only redraw it.
 */
package com.renvorio.pacs.listtext.lta.print;

public interface IPrintConfigurationListener {

	void resetWholeLayout();

	void redraw();

}
