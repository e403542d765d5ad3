/*
 * Empty look-and-feel delegate that adds nothing to ComponentUI's default behavior.
 */
package com.renvorio.pacs.listtext.lta.print.plaf;

import javax.swing.plaf.ComponentUI;

public class PrintManagerUI extends ComponentUI  {

	public PrintManagerUI() {
		super();
	}

}
