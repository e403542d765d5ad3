/*
 * Variant of the variable main layout that exposes only the first VisScreen2 and always uses
 * per-screen toolbars. It allows one main toolbar, or two when the layout configuration reports
 * more than one screen. init is empty, so cols, rows and their limits are not read from
 * LayoutConfig here.
 */
package com.dordarex.jvision.vis.layout;

import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainToolBar2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Container;

public class LytMainFilm extends LytMainVariable {

  @Override
  protected void init() {
    // Spalten und Zeilen werden hier nicht aus der LayoutConfig uebernommen
  }

  @Override
  protected MainToolBar2 getLastMonitorColumnMainToolBar(Container parent, VisScreen2[] screens) {
    if (JVision2.getMainFrame().possiblyMoreThanOneToolbar()) {
      MainToolBar2[] bars = getToolBars(parent);
      
      // A lone toolbar is never returned, so it cannot be placed on both sides.
      if (bars.length > 1)
        return bars[bars.length - 1];
    }
    return null;
  }

  @Override
  public VisScreen2[] getScreens(Container parent) {
    VisScreen2[] screens = super.getScreens(parent);
    return screens != null && screens.length > 0 ? new VisScreen2[] {screens[0]} : screens;
  }

  @Override
  public int getMissingToolBarCount(Container parent) {
    int allowed = LayoutConfig.getInstance().getScreenCount() > 1 ? 2 : 1;
    return parent == null ? 0 : allowed - getToolBarCount(parent);
  }

  @Override
  public boolean allowsOneMoreToolBar(Container parent) {
    return getMissingToolBarCount(parent) > 0;
  }

  @Override
  public boolean useVisScreenToolBar() {
    return true;
  }

}
