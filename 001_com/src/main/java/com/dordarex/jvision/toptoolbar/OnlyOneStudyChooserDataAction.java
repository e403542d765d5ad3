/*
 * Registers the one-study chooser under the ID ONLY_ONE_STUDY. For each scope and data provider it
 * creates an action that toggles the chooser on or off. The inner action supplies icon, caption
 * and tooltip, and implements only the step that works on the OnlyOneStudyChooser passed to it.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;

public class OnlyOneStudyChooserDataAction extends AbstractOnlyOneStudyDataAction {

  public static final String ID = "ONLY_ONE_STUDY";

  @Override
  public String getID() {
    return ID;
  }

  @Override
  protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
    return new OnlyOneStudyChooserAction(scope, dataProvider);
  }

  public class OnlyOneStudyChooserAction extends AbstractOnlyOneStudyDataAction.AbstractOnlyOneStudyAction {
    public OnlyOneStudyChooserAction(PDataScope scope, PDataProvider dataProvider) {
      super("only_one_study.svg", scope, dataProvider);
    }

    @Override
    public String getCaption() {
      return Messages.getString("CustomActions1.onlyOneStudy.Caption");
    }

    @Override
    public String getToolTipText() {
      return Messages.getString("CustomActions1.onlyOneStudy.ToolTipText");
    }

    @Override
    boolean perform(OnlyOneStudyChooser helper) {
      // Toggling always returns true, so the action counts as performed whether it switches the
      // mode on or off.
      helper.toggleActivation();
      return true;
    }
  }
}
