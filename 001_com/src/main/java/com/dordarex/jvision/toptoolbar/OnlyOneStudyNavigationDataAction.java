/*
 * Provides one data action per navigation direction that moves the one-study view to the previous
 * or next study. The direction sets the action ID, icon, message keys and the argument passed to
 * the chooser. Each per-scope action is enabled only when its screen exists and that screen's
 * OnlyOneStudyChooser allows navigation in that direction. Performing it asks the chooser to
 * change the selected study.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;
import com.dordarex.jvision.vis.VisScreen2;

import javax.annotation.Nonnull;

public class OnlyOneStudyNavigationDataAction extends AbstractOnlyOneStudyDataAction {

  @Nonnull
  private static final String NAVIGATION_ACTION_ID_PREFIX = "ONLY_ONE_STUDY_NAVIGATION_";

  @Nonnull
  private final NavigationDirection navigationDirection;

  OnlyOneStudyNavigationDataAction(@Nonnull NavigationDirection navigationDirection) {
    super(false);
    this.navigationDirection = navigationDirection;
    // init is called only after navigationDirection is assigned, because getID and
    // createDataAction read that field.
    init();
  }

  @Nonnull
  public static String getActionID(@Nonnull NavigationDirection navigationDirection) {
    // For PREV this gives ONLY_ONE_STUDY_NAVIGATION_PREV, the ID the combined navigation action
    // uses to find this action.
    return NAVIGATION_ACTION_ID_PREFIX + navigationDirection.name();
  }

  @Override
  public String getID() {
    return getActionID(navigationDirection);
  }

  @Override
  protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
    return new OnlyOneStudyNavigationAction(scope, dataProvider);
  }

  String getIconName() {
    switch (navigationDirection) {
      case PREV:
        return "previous_item.svg";
      case NEXT:
        return "next_item.svg";
    }
    // Any direction other than PREV and NEXT gets no icon.
    return null;
  }

  private class OnlyOneStudyNavigationAction extends AbstractOnlyOneStudyDataAction.AbstractOnlyOneStudyAction {

    OnlyOneStudyNavigationAction(PDataScope scope, PDataProvider dataProvider) {
      super(getIconName(), scope, dataProvider);
    }

    @Override
    protected boolean isEnabledImpl() {
      VisScreen2 screen = getScreen();
      // With no screen the action is disabled instead of failing on null.
      return screen != null && screen.getOnlyOneStudyChooser().isNavigationEnabled(navigationDirection);
    }

    @Override
    public String getCaption() {
      return Messages.getString("OnlyOneStudyNavigationDataAction.Caption." + navigationDirection.name());
    }

    @Override
    public String getToolTipText() {
      return Messages.getString("OnlyOneStudyNavigationDataAction.ToolTipText." + navigationDirection.name());
    }

    @Override
    boolean perform(OnlyOneStudyChooser helper) {
      // The chooser's result is returned as is, so a false from changeSelectedStudy reports the
      // action as not performed.
      return helper.changeSelectedStudy(navigationDirection);
    }
  }
}
