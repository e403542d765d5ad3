/*
 * Defines a combined data action that shows the previous-navigation, chooser and next-navigation
 * actions side by side as one flat group. Its per-scope action looks those three data actions up
 * in the registry by ID when it is created and returns them as its subactions. The static
 * createAction helper either builds a new action bound to a provider or reuses the action held for
 * a scope.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;

public class OnlyOneStudyChooserWithNavigationDataAction extends AbstractOnlyOneStudyDataAction {

  public static final String ID = "ONLY_ONE_STUDY_WITH_NAV";

  /**
   * This order is the order of the subactions: ONLY_ONE_STUDY_NAVIGATION_PREV, ONLY_ONE_STUDY,
   * ONLY_ONE_STUDY_NAVIGATION_NEXT.
   */
  private static final String[] ACTION_IDS = new String[] {
      OnlyOneStudyNavigationDataAction.getActionID(NavigationDirection.PREV),
      OnlyOneStudyChooserDataAction.ID,
      OnlyOneStudyNavigationDataAction.getActionID(NavigationDirection.NEXT)
  };

  @Override
  public String getID() {
    return ID;
  }

  @Override
  protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
    return new OnlyOneStudyChooserWithNavigationAction(scope, dataProvider);
  }

  static PAction createAction(PDataAction dataAction, PDataScope scope, PDataProvider dataProvider) {
    // A null scope means there is no per-scope action to reuse, so a new one is bound to the given
    // provider.
    if (scope == null) {
      return dataAction.createAction(dataProvider);
    }
    return dataAction.getAction(scope);
  }

  private class OnlyOneStudyChooserWithNavigationAction extends AbstractOnlyOneStudyDataAction.AbstractOnlyOneStudyAction {

    private final PAction[] actions;

    public OnlyOneStudyChooserWithNavigationAction(PDataScope scope, PDataProvider dataProvider) {
      super("only_one_study.svg", scope, dataProvider);
      // The registry is queried only once, in this constructor, and the same array is returned by
      // getSubactions afterwards.
      actions = PActionRegistry.getDataActions(scope, dataProvider, ACTION_IDS);
    }

    @Override
    public PAction[] getSubactions() {
      return actions;
    }

    @Override
    public ActionType getActionType() {
      return ActionType.FlatGroup;
    }

    @Override
    public String getCaption() {
      return Messages.getString("CustomActions1.onlyOneStudyWithNav.Caption");
    }

    @Override
    public String getToolTipText() {
      // The group has no tooltip; only the caption describes it.
      return null;
    }

    @Override
    boolean perform(OnlyOneStudyChooser helper) {
      // The group has no step of its own, and calling this throws UnsupportedOperationException.
      throw new UnsupportedOperationException();
    }
  }
}
