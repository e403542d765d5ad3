package com.renvorio.pacs.listtext.swingx.controls.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * User interface for <code>DateChooser</code> objects.
 * 
 */
public class DateChooserUI extends ComponentUI {
}
