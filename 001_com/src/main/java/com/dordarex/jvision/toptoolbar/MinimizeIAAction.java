/*
 * Iconifies the application's main frame when performed. Caption and tooltip share one message
 * key, and the action belongs to the INTERNAL group.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * PAction implementation for minimizing the IA
 */
public class MinimizeIAAction extends AbstractPAction
{
  public static final String ID = "MINIMIZE";

  public MinimizeIAAction()
  {
    super("minimize.svg");
  }

  @Override
  public String getCaption()
  {
    return getToolTipText();
  }

  @Override
  public String getGroupName()
  {
    return "INTERNAL";
  }

  @Override
  public String getID()
  {
    return ID;
  }

  @Override
  public String getToolTipText()
  {
    return Messages.getString("CustomActions1.minimize.ToolTip");
  }

  @Override
  public boolean perform(Component uiComponent)
  {
    // Listeners are notified before the frame state changes, and perform always returns true.
    notifyActionPerformed();
    JVision2.getMainFrame().setState(JFrame.ICONIFIED);
    return true;
  }
}
