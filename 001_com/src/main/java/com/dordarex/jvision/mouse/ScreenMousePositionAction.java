/*
 * Debug-only action that shows the current screen pointer coordinates in an info message. It sits
 * in the internal group and has Ctrl+Period as its default shortcut.
 */
package com.dordarex.jvision.mouse;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;

public class ScreenMousePositionAction extends AbstractPAction {

  private static final String ID = "MOUSE_POSITION_SCREEN";

  public String getCaption() {
    return Messages.getString("Action.ScreenMousePosition.Caption");
  }
  
  public String getGroupName() {
    return "INTERNAL";
  }
  
  public String getID() {
    return ID;
  }
  
  public String getToolTipText() {
    return Messages.getString("Action.ScreenMousePosition.ToolTip");
  }

  /**
   * Hidden unless debug mode is switched on in the configuration.
   */
  public boolean isAvailable() {
    return ConfigUtilities.isDebug();
  }
  
  public KeyShortcut getDefaultShortcut() {
    return new KeyShortcut(KeyEvent.VK_PERIOD, KeyEvent.CTRL_MASK);
  }

  public boolean perform(Component uiComponent) {
    Point pos = MouseInfo.getPointerInfo().getLocation();
    // Formats the position as "(x,y)", for example "(640,480)", and places it on a new line after
    // the localized message text.
    StringBuilder str = new StringBuilder();
    str.append('(');
    str.append(pos.x);
    str.append(',');
    str.append(pos.y);
    str.append(')');
    Message.info(Messages.getString("Action.ScreenMousePosition.Message") + ":\n"
        + str.toString());
    return true;
  }
  
}
