package com.renvorio.pacs.listtext.swingx.controls.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * User interface for <code>TaskPaneTab</code> objects.
 * 
 */
public class TaskPaneTabUI extends ComponentUI {
}
