package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

import java.awt.Component;

/**
 * Data action for displaying only one study in the current screen, optionally with navigation
 * buttons.
 * 
 */
public class OnlyOneStudyDataAction
    extends AbstractPDataAction
{

  /**
   * The two IDs let both variants be registered side by side; getID picks one by
   * useNavigationButtons.
   */
  public static final String ID                   = "ONLY_ONE_STUDY";
  public static final String ID_WITH_NAV          = "ONLY_ONE_STUDY_WITH_NAV";

  private final boolean      useNavigationButtons;

  /**
   * Creates the action.
   * 
   * @param useNavigationButtons whether navigation buttons are used
   */
  public OnlyOneStudyDataAction(boolean useNavigationButtons) {
    this.useNavigationButtons = useNavigationButtons;
  }

  @Override
  public String getID() {
    // A single class backs both variants, and the ID is chosen by the navigation flag given at
    // construction.
    return useNavigationButtons ? ID_WITH_NAV : ID;
  }

  @Override
  public PDataScope[] getAvailableScopes() {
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
   * Creates the inner action instance.
   * 
   * @param scope the PDataScope
   * @param provider the PDataProvider
   * @return the PAction instance
   */
  @Override
  protected PAction createDataAction(PDataScope scope, PDataProvider provider) {
    return new OnlyOneStudyAction(scope, provider);
  }

  /**
   * Inner action; it cannot be performed directly.
   */
  public class OnlyOneStudyAction
      extends AbstractPDataAction.AbstractInnerPAction
  {

  /**
     * Creates a new action.
     * 
     * @param scope the scope
     * @param provider the data provider
     */
    public OnlyOneStudyAction(PDataScope scope, PDataProvider provider) {
      // Both variants share the same icon; only the caption and ID differ between them.
      super("only_one_study.svg", scope, provider);
    }

    /**
     * Exposes the outer flag so code that handles this action can decide whether to show
     * navigation buttons.
     */
    public boolean useNavigationButtons() {
      return useNavigationButtons;
    }

    /**
     * {@inheritDoc}
     * 
     * @return the group name the respective action is registered with
     */
    @Override
    public String getGroupName() {
      return PAction.HANGINGS_GROUP;
    }

    /**
     * {@inheritDoc}
     * 
     * @return the name that is displayed on the respective button
     */
    @Override
    public String getCaption() {
      return useNavigationButtons ? Messages.getString("CustomActions1.onlyOneStudyWithNav.Caption")
          : Messages.getString("CustomActions1.onlyOneStudy.Caption"); //$NON-NLS-1$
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
     * Not supported.
     * 
     * @param o the component currently displayed (has the role of an event source)
     */
    @Override
    public boolean perform(Component o) {
      // The button is not meant to run through perform; any call fails with
      // UnsupportedOperationException, so callers must handle the action by type instead.
      throw new UnsupportedOperationException();
    }

  }
}
