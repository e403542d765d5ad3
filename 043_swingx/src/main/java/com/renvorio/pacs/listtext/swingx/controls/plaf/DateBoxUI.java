package com.renvorio.pacs.listtext.swingx.controls.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * User interface for <code>DateBox</code> objects.
 * 
 */
public abstract class DateBoxUI extends ComponentUI {

	/** Returns the <code>DateBox</code> editor component. */
	public abstract JComponent getEditorComponent();
}
