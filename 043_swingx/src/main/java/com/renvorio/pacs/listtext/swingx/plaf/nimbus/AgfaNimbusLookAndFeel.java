package com.renvorio.pacs.listtext.swingx.plaf.nimbus;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import sun.swing.ImageIconUIResource;

/**
 * Special implementation of {@link NimbusLookAndFeel}.
 */
public class AgfaNimbusLookAndFeel extends NimbusLookAndFeel {

  /**
   * Returns where the toolbar sits in a BorderLayout parent. SOUTH, EAST or WEST are returned as
   * they are; CENTER, no constraint, a null toolbar, no parent or any other layout all give NORTH.
   */
  public static Object resolveToolbarConstraint(JToolBar toolbar) {
    if(toolbar != null) {
      Container container = toolbar.getParent();
      if(container != null) {
        LayoutManager layout = container.getLayout();
        if(layout instanceof BorderLayout) {
          Object constraint = ((BorderLayout)layout).getConstraints(toolbar);
          return (constraint == BorderLayout.SOUTH || constraint == BorderLayout.EAST || constraint == BorderLayout.WEST) ? constraint : BorderLayout.NORTH;
        }
      }
    }
    return BorderLayout.NORTH;
  }
  
  /**
   * Special implementation to return a custom {@link ImageIconUIResource} if
   * the icon parameter is a {@link PIcon}.
   * 
   * {@inheritDoc}
   */
  @Override
  public Icon getDisabledIcon(JComponent component, Icon icon) {
    // check for PIcon types in order to create a special disabled looking icon
    if(icon instanceof PIcon) {
      // Builds the disabled icon from the PIcon's image through GrayFilter. Wrapping it as a UI
      // resource marks it as supplied by the look and feel, not by the application.
      return new ImageIconUIResource(GrayFilter.createDisabledImage(((PIcon)icon).getImage()));
    }
    return super.getDisabledIcon(component, icon);
  }

}
