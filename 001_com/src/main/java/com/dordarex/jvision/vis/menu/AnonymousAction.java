/*
 * Binds a menu toggle to the boolean configuration entry keyed by UseAnonymousMode, captioned with
 * the anonymous annotation message and placed in the general group.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.patinfo.DataSelectionManager;

public class AnonymousAction extends ConfigBooleanAbstractPAction {

  public static final String ID = "ANONYMIZE";

  public AnonymousAction() {
    super(Config.impaxee.jvision.MAPPING.UseAnonymousMode.getKey());
  }

  @Override
  protected boolean isEnabledImpl() {
    // Disabled while DataSelectionManager reports an active patient compare or patient merge, so
    // the mode cannot be switched then.
    return !DataSelectionManager.getInstance().isPatientCompareOrPatientMergeActive();
  }

  @Override
  public String getCaption() {
    return Messages.getString("AnnotationHandler.Anonymous");
  }

  @Override
  public String getGroupName() {
    return GENERAL_GROUP;
  }

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getToolTipText() {
    return null;
  }
}
