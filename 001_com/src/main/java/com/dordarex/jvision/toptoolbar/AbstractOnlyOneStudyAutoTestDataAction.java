package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.ui.OnlyOneStudyChooser;

import javax.annotation.Nonnull;

/**
 * Base class for AutoTest data actions working with an {@link OnlyOneStudyChooser} on the current
 * screen.
 * 
 */
abstract class AbstractOnlyOneStudyAutoTestDataAction
    extends AbstractPDataAction
{

  /**
   * Returned by getID and passed to the inner actions as their caption.
   */
  private final String     actionID;

  /**
   * Creates the action.
   * 
   * @param actionID the action ID of this instance
   */
  AbstractOnlyOneStudyAutoTestDataAction(String actionID) {
    this.actionID = actionID;
  }

  @Override
  public String getID() {
    return actionID;
  }

  @Override
  public PDataScope[] getAvailableScopes() {
    // Only the current screen is offered as a scope, since the chooser works on one screen.
    return new PDataScope[] { PDataScope.CurrentScreen };
  }

  /**
   * @return true if given data source is a screen.
   */
  @Override
  public boolean canHandleDataProvider(PDataProvider.ProviderType providerType) {
    if (providerType == PDataProvider.ProviderType.Screen) {
      return true;
    }
    return false;
  }

  /**
   * Inner action that is only available while auto tests are running.
   */
  abstract class AbstractOnlyOneStudyAutoTestAction
      extends AbstractPDataAction.AbstractInnerPAction
  {

    /**
     * Creates a new action.
     * 
     * @param scope the scope
     * @param provider the data provider
     */
    AbstractOnlyOneStudyAutoTestAction(PDataScope scope, PDataProvider provider) {
      super(scope, provider);
    }

    /**
     * {@inheritDoc}
     * 
     * @return the group name the respective action is registered with
     */
    @Override
    public String getGroupName() {
      // Registered in an internal group rather than a user-facing toolbar group.
      return "INTERNAL";
    }

    /**
     * {@inheritDoc}
     * 
     * @return the action ID
     */
    @Override
    public String getCaption() {
      // The caption is the action ID itself; the action is not localised because it serves
      // automated tests only.
      return super.getID();
    }

    /**
     * {@inheritDoc}
     * 
     * @return always null
     */
    @Override
    public String getToolTipText() {
      return null;
    }

    /**
     * @return true if auto tests are running
     */
    @Override
    public boolean isAvailable() {
      // The action is hidden unless the product runs automated tests.
      return Product.isRunningAutoTests();
    }

    /**
     * Get a new {@link OnlyOneStudyChooser} for the screen associated with this action.
     * 
     * @return the {@link OnlyOneStudyChooser} for the screen associated with this action
     */
    @Nonnull
    OnlyOneStudyChooser getHelper() {
      // A new chooser is built on every call, so it always reflects the screen as it is at that
      // moment.
      return new OnlyOneStudyChooser(getScreen());
    }

  }
}
