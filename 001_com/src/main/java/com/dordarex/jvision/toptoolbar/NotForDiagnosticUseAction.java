/*
 * Shows an informational OK dialog with the NotForDiagnosticUseAction.InfoText message. The same
 * key also gives the caption and tooltip, so the button text and the dialog body match. The action
 * belongs to the INTERNAL group.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Component;

public class NotForDiagnosticUseAction extends AbstractPAction
{

  public static final String ID = "NOT_FOR_DIAGNOSTIC_USE";

  public NotForDiagnosticUseAction()
  {
    super("notForDiagnosis.svg");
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
    return Messages.getString("NotForDiagnosticUseAction.InfoText");
  }

  @Override
  public boolean perform(Component uiComponent)
  {
    notifyActionPerformed();
    // Passes null as the last argument of showOkDialog; perform returns true once that call has
    // returned.
    ComponentFactory.instance.showOkDialog("", Messages.getString("NotForDiagnosticUseAction.InfoText"), null);
    return true;
  }
}
