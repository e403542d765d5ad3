/*
 * Supplies the toolbar actions that switch the main frame between layout types: one selectable
 * action for each MainLayoutType, plus a submenu group that holds them. Each action reads and sets
 * the layout through the main frame from JVision2, so its selected state follows the frame's
 * current mode. In the reduced product only the variable layout action is offered, and the group
 * is left out. The static fireEnabledChanged asks each registered layout action to re-check its
 * enabled state, which depends on whether every screen allows a layout change.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainLayoutActionProvider implements PActionProvider {

  public static final String MAIN_LAYOUT_GROUP_ID = "MAIN_LAYOUT_GROUP";

  private class MainLayoutAction extends SelectablePAction {
    /**
     * Set at construction; it drives the icon, ID, tooltip key and the target layout of perform.
     */
    private MainLayoutType type;

    public MainLayoutAction(MainLayoutType type) {
      super(getIconForType(type));
      this.type = type;
    }

    @Override
    public String getCaption() {
      return getToolTipText();
    }

    @Override
    public String getGroupName() {
      return LAYOUT_GROUP;
    }

    @Override
    public String getID() {
      return getActionIDForType(type);
    }

    @Override
    public boolean isSelected() {
      return JVision2.getMainFrame().getLytMode() == type;
    }

    @Override
    protected boolean isEnabledImpl() {
      // A single screen that forbids a layout change disables the action; with no screens the loop
      // does nothing and the action stays enabled.
      for (VisScreen2 screen : JVision2.getMainFrame().getScreens()) {
        if (!screen.isLayoutChangeAllowed()) {
          return false;
        }
      }
      return true;
    }

    private String toFirstUpper(String name) {
      // Upper-cases only the first character, so the enum name "variable" becomes "Variable" and
      // the tooltip key becomes "CustomActions1.screenLayoutVariable.ToolTip".
      return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    @Override
    public String getToolTipText() {
      return Messages.getString("CustomActions1.screenLayout" + toFirstUpper(type.name()) + ".ToolTip");
    }

    @Override
    public boolean perform(Component uiComponent) {
      notifyActionPerformed();
      // Picking the layout that is already active skips setLytMode and only returns focus to the
      // main frame.
      if (JVision2.getMainFrame().getLytMode() != type) {
        int dim;
        // The variable layout is set with 2 for both dimension arguments; every other type gets 4
        // for both.
        if (type == MainLayoutType.variable) {
          dim = 2;
        }
        else {
          dim = 4;
        }
        JVision2.getMainFrame().setLytMode(type, dim, dim, true);
      }
      JVision2.getMainFrame().requestFocus();
      return true;
    }
  }

  public String getIconForType(MainLayoutType type) {
    // For a type named "variable" this yields "layout_type_variable.svg".
    return "layout_type_" + type.name() + ".svg";
  }

  public static String getActionIDForType(MainLayoutType type) {
    // For "variable" the ID is "VARIABLE_LAYOUT"; fireEnabledChanged relies on the same mapping to
    // look the actions up in the registry.
    return type.name().toUpperCase(Locale.ENGLISH) + "_LAYOUT";
  }

  public static void fireEnabledChanged() {
    for (MainLayoutType mlt : MainLayoutType.values()) {
      // The lookup can yield null, for example for a type with no registered action, and such
      // types are skipped.
      PAction mainLayoutAction = PActionRegistry.getActionNoException(getActionIDForType(mlt));
      if (mainLayoutAction != null) {
        mainLayoutAction.fireEnabledChanged();
      }
    }
  }

  @Override
  public List<PAction> getActions() {
    List<PAction> actions = new ArrayList<PAction>();
    if (!Product.isReducedVersion()) {
      for (MainLayoutType el : MainLayoutType.values()) {
        actions.add(new MainLayoutAction(el));
      }
      // The group is built from the list once it holds one action per type, and is then appended
      // as the last entry.
      actions.add(new MainLayoutActionGroup(actions));
    }
    else {
      actions.add(new MainLayoutAction(MainLayoutType.variable));
    }
    return actions;
  }

  private static class MainLayoutActionGroup extends CompoundAbstractPAction {

    public MainLayoutActionGroup(List<PAction> actions) {
      init(actions);
    }

    @Override
    public ActionType getActionType() {
      return ActionType.SubmenuExclusive;
    }

    @Override
    public String getCaption() {
      return Messages.getString("CustomActions1.mainLayoutType.ToolTip");
    }

    @Override
    public String getGroupName() {
      return LAYOUT_GROUP;
    }

    @Override
    public String getID() {
      return MAIN_LAYOUT_GROUP_ID;
    }
  }

}
