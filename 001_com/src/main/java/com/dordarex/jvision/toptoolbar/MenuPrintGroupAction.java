/*
 * Bundles the four PRINT data actions into one compound entry in the export/print group. Its
 * subactions are taken from the action registry, ordered from the widest scope to the narrowest:
 * all displayed, current display, selected images, current image.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

public class MenuPrintGroupAction extends CompoundAbstractPAction {

  public static final String ID = "MENU_PRINT_GROUP";

  public MenuPrintGroupAction() {
    // The array order sets the order of the subactions in the group.
    init(new PAction[] {
        PActionRegistry.getDataAction("PRINT", PDataScope.AllDisplayed),
        PActionRegistry.getDataAction("PRINT", PDataScope.CurrentDisplay),
        PActionRegistry.getDataAction("PRINT", PDataScope.SelectedImages),
        PActionRegistry.getDataAction("PRINT", PDataScope.CurrentImage) });
  }

  @Override
  public String getGroupName() {
    return EXPORT_PRINT_GROUP;
  }

  @Override
  public boolean isUpdatingListeners() {
    return false;
  }

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getCaption() {
    return Messages.getString("ACTIONGROUP_MAIN_PRINT");
  }
}
