/*
 * Menu action that toggles whether the mouse position within the image is shown. The on/off state
 * lives in a static flag of VisMouseHandler, so every instance of this action reports and flips
 * the same setting.
 */
package com.dordarex.jvision.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Component;

public class ImageMousePositionAction extends SelectablePAction {

  private static final String ID = "MOUSE_POSITION_IMAGE";

  public String getCaption() {
    return Messages.getString("Action.ImageMousePosition.Caption");
  }
  
  public String getGroupName() {
    return GENERAL_GROUP;
  }
  
  public String getID() {
    return ID;
  }
  
  public String getToolTipText() {
    return Messages.getString("Action.ImageMousePosition.ToolTip");
  }

  public boolean isSelected() {
    return VisMouseHandler.isMousePositionWithinImageShown();
  }
  
  /**
   * Notifies listeners first, then toggles the flag, then fires a selection change so that bound
   * controls re-read isSelected and show the new state.
   */
  public boolean perform(Component uiComponent) {
    notifyActionPerformed();
    VisMouseHandler.toggleMousePositionWithinImageShown();
    fireSelectionChanged();
    return true;
  }
  
}
