/*
 * Pairs a toolbar action reference with its resolved PAction for the action configuration list.
 * Equality and hash code delegate to the toolbar action, so items compare by action id alone and
 * the resolved action plays no part.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigItem;

public class VisDisplayToolbarActionConfigItem implements IActionConfigItem {
	
  private VisDisplayToolbarAction menuAction;
  private PAction action;
  
  public VisDisplayToolbarActionConfigItem(VisDisplayToolbarAction action, PAction resolvedAction) {
    this.menuAction = action;
    this.action = resolvedAction;
  }
  
  public VisDisplayToolbarAction getToolbarAction() {
    return menuAction;
  }
  
  /**
   * Two items with the same action id are equal even if their resolved actions or positions
   * differ.
   */
  public boolean equals(Object o) {
    if( o instanceof VisDisplayToolbarActionConfigItem )
      return ((menuAction.equals(((VisDisplayToolbarActionConfigItem)o).getToolbarAction())));
    else
      return super.equals(o);
  }
  public int hashCode() {
    return menuAction.hashCode();
  }
  
  public PAction getAction() {
		return action;
	}
}
