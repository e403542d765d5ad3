package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.ui.OnlyOneStudyChooser;

import java.awt.Component;

import javax.annotation.Nonnull;

/**
 * AutoTest version of {@link OnlyOneStudyDataAction} with configuration for the action to perform.
 * 
 */
class OnlyOneStudyAutoTestDataAction
    extends AbstractOnlyOneStudyAutoTestDataAction
{

  /**
   * Holds the action ID and the behaviour; the same class serves several test actions that differ
   * only in this configuration.
   */
  private final IOnlyOneStudyAutoTestDataActionConfiguration configuration;

  /**
   * Configuration for {@link OnlyOneStudyAutoTestDataAction}.
   */
  interface IOnlyOneStudyAutoTestDataActionConfiguration {

    /**
     * Get the action ID.
     * 
     * @return the action ID
     */
    @Nonnull
    String getID();

    /**
     * Perform the action using the given chooser.
     * 
     * @param helper the {@link OnlyOneStudyChooser} of the screen associated with this
     *          {@link OnlyOneStudyAutoTestDataAction}
     * @return the value returned by the action's perform method
     */
    boolean performAction(@Nonnull OnlyOneStudyChooser helper);

  }

  /**
   * Creates the action.
   * 
   * @param configuration configuration for this {@link OnlyOneStudyAutoTestDataAction}
   */
  OnlyOneStudyAutoTestDataAction(IOnlyOneStudyAutoTestDataActionConfiguration configuration) {
    // getID is read once here, so the ID stays fixed for the lifetime of the action even if the
    // configuration would later return a different one.
    super(configuration.getID());
    this.configuration = configuration;
  }

  /**
   * Creates the inner action instance.
   * 
   * @param scope the PDataScope
   * @param provider the PDataProvider
   * @return the PAction instance
   */
  @Override
  protected PAction createDataAction(PDataScope scope, PDataProvider provider) {
    return new OnlyOneStudyAutoTestAction(scope, provider);
  }

  /**
   * Inner action delegating to the configuration.
   */
  private class OnlyOneStudyAutoTestAction
      extends AbstractOnlyOneStudyAutoTestDataAction.AbstractOnlyOneStudyAutoTestAction
  {

    /**
     * Creates a new action.
     * 
     * @param scope the scope
     * @param provider the data provider
     */
    OnlyOneStudyAutoTestAction(PDataScope scope, PDataProvider provider) {
      super(scope, provider);
    }

    /**
     * This method is called when the respective button is pressed.
     * 
     * @param o the component currently displayed (has the role of an event source)
     */
    @Override
    public boolean perform(Component o) {
      // Listeners are notified before the configured action runs, so they are informed even if
      // performAction fails or returns false.
      notifyActionPerformed();

      // Whatever the configured action returns is passed on unchanged as the result of perform.
      return configuration.performAction(getHelper());
    }

  }
}
