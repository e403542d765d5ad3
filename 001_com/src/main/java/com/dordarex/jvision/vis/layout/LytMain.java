/*
 * Base for main-window layouts that place VisScreen2 and MainToolBar2 components in a grid of cols
 * by rows monitors. It filters the container's children by type to list or count screens and
 * toolbars. It compares those counts with cols*rows to tell callers how many are still missing and
 * whether one more may be added.
 */
package com.dordarex.jvision.vis.layout;

import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainToolBar2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public abstract class LytMain extends Lyt<StateLyt> {
  
  public VisScreen2[] getScreens(Container parent) {
    Component[] c = parent.getComponents();
    List<VisScreen2> list = new ArrayList<VisScreen2>(c.length);
    for (int i=0;i<c.length;i++) {
      if(c[i] instanceof VisScreen2) {
        list.add((VisScreen2) c[i]);
      }
    }
      // Keeps the container's child order, which subclasses turn into row and column as index /
      // cols and index % cols.
      return list.toArray(new VisScreen2[list.size()]);
  }

  public MainToolBar2[] getToolBars(Container parent) {
    Component[] c = parent.getComponents();
    List<MainToolBar2> list = new ArrayList<MainToolBar2>(c.length);
    for (int i=0;i<c.length;i++) {
      if(c[i] instanceof MainToolBar2) {
        list.add((MainToolBar2) c[i]);
      }
    }
      return list.toArray(new MainToolBar2[list.size()]);
  }

  public boolean allowsOneMoreScreen(Container parent) {
    if (parent == null)
      return false;
    // A null parent gives false at once, so the missing count is never computed without a
    // container.
    return getMissingScreenCount(parent) > 0;
  }

  public boolean allowsOneMoreToolBar(Container parent) {
    // With a null parent, or when the main frame may hold several toolbars, the grid-based missing
    // count decides, and it is 0 for null, so the answer is false; otherwise at most one toolbar
    // is allowed.
    if (parent == null || JVision2.getMainFrame().possiblyMoreThanOneToolbar())
      return getMissingToolBarCount(parent) > 0;

    return getToolBarCount(parent) < 1;
  }

  /** Liefert die Anzahl fehlender Screens, damit alle Fenster sichtbar werden.*/
  public int getMissingScreenCount(Container parent) {
    if (parent == null)
      return 0;
    // Can be negative when there are more screens than grid cells; e.g. a 2x1 grid with 3 screens
    // gives -1.
    return cols * rows - getScreenCount(parent);
  }

  /** Liefert die Anzahl fehlender Toolbars, damit alle Fenster sichtbar werden.*/
  public int getMissingToolBarCount(Container parent) {
    if (parent == null)
      return 0;
    return cols * rows - getToolBarCount(parent);
  }

  /** Liefert die Anzahl vorhandener Screens.*/
  protected int getScreenCount(Container parent) {
    Component[] c = parent.getComponents();
    int sum = 0;
    for (int i = 0; i < c.length; i++) {
      if(c[i] instanceof VisScreen2) {
        sum++;
      }
    }
    return sum;
  }
  
  /** Liefert die Anzahl vorhandener MainToolBars.*/
  protected int getToolBarCount(Container parent) {
    Component[] c = parent.getComponents();
    int sum = 0;
    for (int i = 0; i < c.length; i++) {
      if(c[i] instanceof MainToolBar2) {
        sum++;
      }
    }
    return sum;
  }

}
