/*
 * Offers the "SET_LIVE" action for the current display only. When created with a scope, the inner
 * action listens for selection changes and caches whether the selected display can be set live.
 * Without a scope it computes that on each query. perform checks capability again before running a
 * new SetLive on the calling thread.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.ISelectionListener;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;

/**
 * Action that sets the current display live.
 */
public class SetLiveDataAction extends AbstractPDataAction {

  public static final String ID = "SET_LIVE";

  @Override
  protected PAction createDataAction(final PDataScope scope, final PDataProvider dataProvider) {
    return new SetLiveAction( scope, dataProvider );
  }

  @Override
  public PDataScope[] getAvailableScopes() {
    return new PDataScope[] { PDataScope.CurrentDisplay };
  }

  @Override
  public String getID() {
    return ID;
  }

  private class SetLiveAction extends AbstractInnerPAction implements ISelectionListener {

    /**
     * Cached result of the latest selection change; read only when a scope is set.
     */
    private boolean isEnabled;

    public SetLiveAction(final PDataScope scope, PDataProvider provider) {
      super( "set_live.svg", scope, provider);

      // The selection listener is registered only when there is a scope, which is why
      // isEnabledImpl falls back to a direct check when scope is null.
      if ( scope != null ) {
        DataSelectionManager.getInstance().addSelectionListener( this );
      }
    }

    @Override
    public String getCaption() {
      return Messages.getString("Action.SetLive.Caption");
    }

    @Override
    public String getGroupName() {
      return GENERAL_GROUP;
    }

    @Override
    public boolean isAvailable() {
      // Hidden entirely in the reduced product version, whatever the selection is.
      return !Product.isReducedVersion();
    }

    @Override
    public String getToolTipText() {
      return Messages.getString("Action.SetLive.ToolTip");
    }

    @Override
    public void lastModifiedChanged(final int lastModifiedDisplaySetID, VisDisplayData selected) {
      // Clearing the selection disables the action, and listeners are notified of both outcomes
      // through fireEnabledChanged.
      if(null == selected) {
        isEnabled = false;
      }
      else {
        isEnabled = SetLiveUtil.isSetLiveCapable( selected.getVisDisplay() );
      }
      
      fireEnabledChanged();
    }

    @Override
    protected boolean isEnabledImpl() {
      if ( scope == null ) {
        return SetLiveUtil.isSetLiveCapable( getVisDisplay() );
      }

      return isEnabled;
    }

    @Override
    public boolean perform(final Component uiComponent) {
      final VisDisplay2 vd = getVisDisplay();
      // Checks again here because the display may have changed since the enabled state was
      // computed.
      if(!SetLiveUtil.isSetLiveCapable( vd ))
        return false;
      
      notifyActionPerformed();
      new SetLive(vd).run();
      return true;
    }
  }
}
