/*
 * Builds the data actions for the one-study mode in a fixed order. The chooser toggle comes first,
 * then one navigation action for each NavigationDirection value in enum order, then the selection
 * action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;

import java.util.ArrayList;
import java.util.List;

public class OnlyOneStudyActionProvider implements PDataActionProvider {

  @Override
  public List<PDataAction> getDataActions() {
    List<PDataAction> actions = new ArrayList<PDataAction>(6);
    actions.add(new OnlyOneStudyChooserDataAction());
    // A new NavigationDirection constant adds a navigation action here with no change to this
    // loop.
    for (NavigationDirection navigationDirection : NavigationDirection.values()) {
      actions.add(new OnlyOneStudyNavigationDataAction(navigationDirection));
    }
    actions.add(new OnlyOneStudySelectionDataAction());
    return actions;
  }
}
