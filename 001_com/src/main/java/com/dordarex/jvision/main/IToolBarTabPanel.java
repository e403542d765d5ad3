package com.dordarex.jvision.main;

import java.awt.event.ActionListener;

/**
 * Tool bar tab panel. Its buttons act through actionPerformed, so the panel must also listen for
 * actions.
 */
public interface IToolBarTabPanel extends ActionListener {

  /**
   * Updates the GUI representation of this panel.
   */
  public void updateGUI();

  /**
   * @return Returns the title of this panel.
   */
  public String getTitle();
  
  /**
   * This method will be called as soon as the user presses the escape key while a study is selected and 
   * the PACSAE focus is on the tool bar.
   * <p>
   * This method is called before the default escape processing of the selected tool bar panel
   * is performed. Apart from that it allows a tool bar panel to cancel any monitor interaction 
   * that the escape key would trigger. 
   * <p>
   * For historical reasons every {@link IToolBarTabPanel} is an {@link ActionListener}. In the PACSAE GUI
   * the tool bar panel buttons perform their actions by the method {@link #actionPerformed(java.awt.event.ActionEvent)}.
   * <p>
   * Hint for tool bar panels: Many classes provide the method <code>switchOffAllActions()</code> which cancels
   * actions that were initiated by the according GUI component. Basically all actions that have been activated
   * by the GUI itself should be cancelled when the escape key is pressed.
   */
  public void handleEscape();
}
