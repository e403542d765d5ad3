/*
 * Base for actions that add ready-made overlays to the view of the current image, the only scope
 * offered. createPolygonOverlay builds a pixel-unit polygon that cannot be edited and starts out
 * marked as saved. The inner action's perform resolves one view, asks its subclass which overlays
 * to add, and repaints the view when any were added.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.List;

public abstract class AbstractOverlayCreationDataAction extends AbstractPDataAction {

  @Override
  public PDataScope[] getAvailableScopes() {
    return new PDataScope[]{PDataScope.CurrentImage};
  }
  
  protected static PolygonOverlay createPolygonOverlay(double[] xCoords, double[] yCoords, Color color)
  {
    PolygonOverlay po =
            new PolygonOverlay(xCoords, yCoords, AnnotationUnits.Pixel, false, false, true);
    po.setEditable(false);
    po.initSaved(true);
    
    // With a null colour the overlay keeps its default colour.
    if(color != null)
    {
      po.setColor(color);
    }
    return po;
  }

  protected abstract class AbstractOverlayCreationAction extends AbstractInnerPAction
  {

    protected AbstractOverlayCreationAction( PDataScope scope, PDataProvider provider )
    {
      super( scope, provider );
    }

    @Override
    public String getGroupName()
    {
      return GENERAL_GROUP;
    }

    /**
     * Uses the explicit scope if one is set, and otherwise the provider's data. It returns null
     * unless there is exactly one VisData, so with zero or several views the action does nothing.
     */
    private View getView() 
    {
      final List< VisData > vis;
      if( scope != null ) {
        vis = AbstractPDataAction.getVisDatas( scope );
      } else {
        vis = provider.getVisDatas();
      }
      if( vis != null && vis.size() == 1 ) {
        return vis.get( 0 ).getView();
      }
      return null;
    }

    @Override
    public boolean perform(Component uiComponent)
    {
      // Listeners are notified before the view is checked, so the notification happens even when
      // perform then returns false.
      notifyActionPerformed();
      View view = getView();
      if (view == null)
      {
        return false;
      }
      Collection<? extends Overlay> overlays = getOverlaysToBeAdded(view);
      // A null or empty collection is allowed, and the view is repainted only when the collection
      // has at least one overlay.
      if (overlays != null)
      {
        for (Overlay o : overlays)
        {
          view.addOverlay(o);
        }
        if (!overlays.isEmpty()) {
          view.invalidate();
          view.repaint();
        }
      }
      return true;
    }
    
    protected abstract Collection<? extends Overlay> getOverlaysToBeAdded(View view);
  }
}
