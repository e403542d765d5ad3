/*
 * Declares a tabbed palette: tabs are added selected or unselected, removed by component, watched
 * through selection listeners, and the whole palette is exposed as one component.
 */
package com.dordarex.jvision.main;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface ISeriesPalette {

  public void addTab(String tabTitle, Component component);

  public void addUnselectedTab(String tabTitle, Component component);

  public void addTabSelectionListener(ChangeListener listener);

  public void removeTabSelectionListener(ChangeListener listener);

  public void removeTab(Component component);

  public Component getUIComponent();

}
