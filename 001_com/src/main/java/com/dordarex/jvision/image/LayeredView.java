/*
 * Keeps a RendererTree of renderers and hands image information, transfer function, presentation
 * state, overlays, painting and input to it, falling back to the base View whenever the tree has
 * no event, paint or root renderer. Overlays are split between the two: Mapping, RulerMapping and
 * OrientationMapping stay in the View's own list as global overlays, while all others go to the
 * event-root renderer. Event, hot-region and wheel handlers raise eventInProcessRepaintLock while
 * they run and call handleDelayedRepaint afterwards, so repaint requests collected in
 * delayedRepaint are flushed only after the outermost handler returns. Painting renders the tree,
 * then refreshes the mapping if flagged, then draws overlays.
 */
package com.dordarex.jvision.image;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.hap.pacs.data.valuemapping.SUVMapping;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationStateProvider;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.valuemapping.ValueMappingProperties;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.overlay.OrientationMapping;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.renderer.IWindowableRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.renderer.RendererTree;
import com.dordarex.jvision.vis.VisData;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A View that renders images using a multi-layered rendering scheme.
 */
public abstract class LayeredView extends View {
  
  /**
   * Looked up once when the class loads and performed when the DELETE_ROI hot region is released.
   */
  private static final PAction DELETE_ALL_ROIS_ACTION = PActionRegistry.getAction("DELETE_ALL_ROIS");

	
	/**
	 * Most getters ask its event root or paint root first and use the View's own state when that
	 * renderer is null.
	 */
	protected RendererTree             renderert = new RendererTree();
	/**
	 * Nesting depth of handlers in progress; each increment is undone in a finally block, and
	 * handleDelayedRepaint does nothing while it is above zero, so a nested call cannot flush
	 * repaints early.
	 */
	private int eventInProcessRepaintLock = 0;
    /**
     * Set by onCanvasSizeChanged so that the next paint refreshes the mapping after the tree has
     * rendered at the new size; paint clears it.
     */
    protected boolean                  updateMappingOnPaint = false;
    
    /** Trigger name to identify mouse wheel events */
    public static final String MOUSE_WHEEL_EVENT_TRIGGER = "MouseWheel"; //$NON-NLS-1$
    
    
    public LayeredView() {
        super();
    }
    
    public LayeredView(IFrameObjectData ii) {
        super(ii);
    }

    public IImageInformation getImageInformation() {
		if(renderert.getEventRoot() != null) {
			return renderert.getEventRoot().getImageInformation();
		}
		return super.getImageInformation(); 
    }

    @Override
    public IPresentationStateProvider getPresentationStateProvider(PresentationStateType type) {
    	if(renderert.getEventRoot() != null) {
    		Renderer r = renderert.getEventRoot();

	      // When an event root exists but is not a provider, null is returned and the superclass
	      // is not consulted.
	      if(!(r instanceof IPresentationStateProvider)) {
	        return null;
	      }
	      
	      // The renderer geometry is brought up to date before the provider is handed out.
	      ensureInitializationForPS();
	      return (IPresentationStateProvider) r;
	    }
	    
	    return super.getPresentationStateProvider(type);
    }
    
    /**
     * Pushes the component's current width and height to the renderer from getRenderer, so state
     * read afterwards matches the present bounds.
     */
    private void ensureInitializationForPS() {
      Renderer renderer = getRenderer();
      if(renderer != null) {
        Rectangle bounds = getBounds();
        renderer.setGeometry(bounds.width, bounds.height, 0, bounds.width);
      }
    }
    
    public RendererTree getRendererTree() {
    	return renderert;
    }

    public TransferFunction getTransferFunction() {
    	if(renderert.getEventRoot() != null) {
    		return  renderert.getEventRoot().getTransferFunction();
    	}
    	return null;
    }
    
    public List<Overlay> getPresentationObjects() {
		if(renderert.getPaintRoot() != null) {
			// Builds a new list from the paint root's overlays, then appends the View's own, so
			// renderer overlays come first.
			List<Overlay> v = new ArrayList<Overlay>(renderert.getPaintRoot().getOverlays());
			v.addAll(super.getPresentationObjects());
			return v;
		}
		
    	return super.getPresentationObjects();
    }

	public List<Overlay> getOverlays() {
    	return getPresentationObjects();
    }
    
    public void removeOverlays(List<? extends Overlay> ovls) {
    	for(Overlay o : ovls) {
    		removeOverlay(o);
    	}
    }

    /**
     * An overlay may live in the root renderer or in the View's list, so it is removed from both.
     */
    public void removeOverlay(Overlay o) {
    	if(renderert.getRoot() != null) {
    		renderert.getRoot().removeOverlay(o);
    	}
    	super.removeOverlay(o);
    }
    
    public void removeAllOverlays() {
    	removeOverlays(getOverlays());
    }
	
	public void addGlobalOverlays(List<Overlay> ovls) {
		int size = ovls.size();
		for(int i=0; i<size; i++) {
			addGlobalOverlay(ovls.get(i));
		}
	}
	
	
	/**
	 * Global overlays bypass the renderer; they are painted by super.paintOverlays and carried
	 * into snapshots by snapGlobalOverlays.
	 */
	public void addGlobalOverlay(Overlay o) {
		super.addOverlay(o);
	}

    void addGlobalOverlay(Overlay o, int pos) {
        super.addOverlay(o, pos);
    }
    
    public void addOverlay(Overlay o) {
        if(o == null) {
          return;
        }
        
        // Mapping-type overlays are global; any other overlay is silently dropped when there is no
        // event root.
        if(o instanceof Mapping || o instanceof RulerMapping
          || o instanceof OrientationMapping) {
          super.addOverlay(o);
        }
    	else {
            if(renderert.getEventRoot() == null) {
      		    return;
            }
    		renderert.getEventRoot().addOverlay(o);
		    // Presentation objects get a callback with this view; other overlays only have their
		    // owner set.
		    if(o instanceof PresentationObject) {
		    	((PresentationObject)o).presentationObjectAdded(this);
		    }
		    else {
		    	o.setOwner(this);
		    }  		
    		// While the background is locked, overlays added now are recorded in excludeFromLock,
    		// which paintOverlays passes to the paint root along with the lock flag.
    		if(lockBackground) {
    			if(excludeFromLock == null) {
    				excludeFromLock = new HashSet<Overlay>(3);
    			}
    			excludeFromLock.add(o);
    		}
    		o.setSize(getcwidth(), getcheight(), o.getImageState());
    		invalidate();
    	}
    }


    public void paintOverlays(RGBBufferedImageHolder bi) {
    	if(paintOverlays && renderert.getPaintRoot() != null) {
    		renderert.getPaintRoot().paintOverlays(bi, excludeFromLock, lockBackground);
    	}
		super.paintOverlays(bi);
    }

    public void refreshPresentationObjects() {
        // A canvas width of 1 is taken as not yet laid out, so neither overlays nor the mapping
        // are resized.
        if(getcwidth() == 1) {
          return;
        }
        
        // Synchronized on the overlay list so it is not changed while each overlay is resized.
        synchronized(overlays) {
            for(Overlay o : overlays) {
                o.setSize(getcwidth(), getcheight(), o.getImageState());
            }
        }
  
        if(getMapping() != null) {
          getMapping().updateContent(getEvaluationContext(), true, true);
        }
    }

    public void cleanUp() {
    	super.cleanUp();
    	if(renderert != null) {
    		renderert.cleanUp();
    	}
    }

    public String getInfoAt(int xc, int yc) {
		if(isFunctional() && getMouseFollower() != null) {
			return getMouseFollower().getInfoAt(xc, yc, getcwidth(), getcheight());
		}
		
		return ""; //$NON-NLS-1$
	}

    public void broadcastPointOfInterest(int xc, int yc) {
    	if(broadcastPointOfInterest && isFunctional()) {
    		PickingResult pick = renderert.getEventRoot().pick(xc, yc);
    		// A pick without a frame of reference is replaced by null, so listeners receive null
    		// rather than an unusable position.
    		if(pick != null && !pick.hasFrameOfReference()) {
    			pick = null;
    		}
    		TEvent te = new TEvent(TEvent.EVENTID_POINT_OF_INTEREST);
    		te.source = this;
    		TEventDispatch.sendEvent(te, pick, 20);
    	}
    }

	protected MousePositionDestination getMouseFollower() {
		if(renderert.getEventRoot() != null) {
			return renderert.getEventRoot().getMouseFollower();
		}
		
		return null;
	}


    /**
     * Handles a local window event at the given position.
     * @param xc x-coordinate of the mouse event which triggered the action
     * @param yc y-coordinate of the mouse event which triggered the action
     */
    public void localWindow(int xc, int yc) {
      if(!isFunctional()) {
        return;
      }

      // Synthesizes a finished left double-click with a null source; because that source is not
      // this view, handleTEvent passes it to the renderer tree and runs the mapping and repaint
      // tail.
      TEvent te = new TEvent();
      te.id = TEvent.EVENTID_LEFTDOUBLECLICK;
      te.source = null;
      te.interactionModifier = TEvent.ACTION_END;
      te.destinationNodeID = 0;
      handleTEvent(te, new Point(xc, yc), 0);
    }
    
    

	public List<IMenuEntry> getLegacyMenuEntries() {
		return renderert.getLegacyMenuEntries(this);
	}



	public ViewSnapshot renderToSnapshot
		(int minWidth, int minHeight, 
		int maxWidth, int maxHeight, 
		double widthMM, double heightMM,
		OverlayMode overlayBurnMode,
        boolean forceRGB) {

	  
	  ensureInitializationForPS();
	  
	  ViewSnapshot snap;
	  
	  // ROIs are burned into the pixels by rendering in ROI mode, and the snapshot is then marked
	  // PRINT_OVERLAY_ALL.
	  if(overlayBurnMode == OverlayMode.PRINT_OVERLAY_ALL_AND_ROI) {
		  // burn rois and roi annotations into the image data
		  overlayBurnMode = OverlayMode.PRINT_OVERLAY_ROI;
		  snap = renderert.renderToSnapshot(minWidth, minHeight, maxWidth, maxHeight,
				  widthMM, heightMM, overlayBurnMode, forceRGB);
		  snap.setOverlayMode(OverlayMode.PRINT_OVERLAY_ALL);
	  } else {
		  snap = renderert.renderToSnapshot(minWidth, minHeight, maxWidth, maxHeight,
				  widthMM, heightMM, overlayBurnMode, forceRGB);  
	  }

      snapGlobalOverlays(snap);
	  return snap;
	}

	
	/**
	 * Temporarily gives the View the snapshot's size so global overlays are laid out for it, e.g.
	 * an 800x600 view and a 2000x1500 snapshot lays them out at 2000x1500 for applyOverlays, then
	 * restores 800x600 and lays them out again; the restore must follow applyOverlays.
	 */
	private void snapGlobalOverlays(ViewSnapshot snap) {
	    int w = cwidth; int h = cheight;
        cwidth = snap.getWidth();
        cheight = snap.getHeight();
        super.refreshPresentationObjects();
        snap.applyOverlays(super.getOverlays());
	    cwidth = w; cheight = h;
	    super.refreshPresentationObjects();
	}


	public int getOptimumViewingWidth() {
	    return 10000;
	}


	public int getOptimumViewingHeight() {
	    return 10000;
	}


	@Override
	public IMutableImageState getImageState() {
		IMutableImageState ist = renderert.getImageState();
		// Falls back to the default image state so callers get a state even before the tree
		// provides one.
		if(ist == null) {
			ist = ImageState.getDefaultImageState();
		}
		return ist;
	}


	protected OrientationMapping getOrientation() {
		return Overlay.find(OrientationMapping.class, super.getOverlays());
	}
	

	/**
	 * Nothing happens for a null renderer; otherwise the new mapping is built from the renderer's
	 * properties, overlay caches are cleared, and the image state is updated both before and after
	 * overlays are repainted onto the current buffer.
	 */
	protected void applyValueMapping(IValueMappingFactory factory, 
					IWindowableRenderer renderer) {
		if(renderer != null) {
			getImageState().setCurrentValueMapping(
					factory.createValueMapping(
							new ValueMappingProperties(renderer)));

			resetOverlayCachedValues();
			getImageState().updated();

			RGBBufferedImageHolder bi = getImageReference();
			if(bi != null) {
			  paintOverlays(bi);
			}
			getImageState().updated();
			if(isInView()) refresh();
			invalidate();
			repaint();
		}
	}
	    
	  
    /**
     * Turns a window given in SUV units back into stored values by inverting both window edges,
     * e.g. center 5 and width 4 give edges 3 and 7, a center of (invert(3)+invert(7))/2 and a
     * width of |invert(3)-invert(7)|; the copied event is retyped to VISUAL_TF_SPEC and the
     * caller's event is left unchanged.
     */
    protected void handleSUVWindowEvent(TEvent e, Object o, int flags,
        WindowHandlerBase windowHandler) {
      IValueMapping vm = getImageState().getCurrentValueMapping();
      if((windowHandler != null) && (vm instanceof SUVMapping)
          && (o instanceof WindowValue)) {
        WindowValue w = (WindowValue) o;
        SUVMapping suvm = (SUVMapping) vm;

        double ww2 = w.getWindowWidth() / 2.0;
        double v1 = suvm.invertMapping(w.getWindowCenter() - ww2);
        double v2 = suvm.invertMapping(w.getWindowCenter() + ww2);
        
        e = new TEvent(e);
        e.id = TEvent.EVENTID_VISUAL_TF_SPEC;
        o = new WindowValue((v1+v2)/2, Math.abs(v1-v2), w.isRelative());
        
        if(windowHandler.handleTEvent(e, o, flags, this)) {
          invalidate();
          repaint();
        }
      }
    }


	public void handleTEvent(TEvent e, Object o, int flags) {

	    // Raised for the whole dispatch so repaint requests made inside are held until the lock is
	    // released.
	    eventInProcessRepaintLock++;
	    try {
	        switch(e.id) {
	            case TEvent.EVENTID_VISUAL_REPAINT :
	                if(e.source != this) {
	                    invalidate();
	                    repaint();
	                }
	                break;

			    case TEvent.EVENTID_SYNC_DISPLAYS:
				    renderert.syncAll((Map) o);
			    	break;
			    
	            default :
	                // Events this view sent itself are not fed back to the tree; they go to the
	                // superclass instead.
	                if(e.source != this && renderert.handleTEvent(e, o, flags, this)) {
	                    if(e.interactionModifier == TEvent.ACTION_END) {
	                        invalidate();
	                        // A finished window change not caused by a mouse release (any
	                        // non-MouseEvent object, or another mouse event ID) skips
	                        // actionFinished.
	                        if(e.id == TEvent.EVENTID_VISUAL_WINDOW && ((!(o instanceof MouseEvent))
	                            || (((MouseEvent)o).getID() != MouseEvent.MOUSE_RELEASED))) {
	                            break;
	                        }
	                        // Do post processing
	                        actionFinished(null);
	                    }
	                }
	                else {
	                    super.handleTEvent(e, o, flags);
	                }
	                break;
	        }
	    }
	    finally {
	        eventInProcessRepaintLock--;
	    }
	    // Runs after the lock is released; self-sent events skip it, which keeps the
	    // VISUAL_REPAINT broadcast from handleDelayedRepaint from looping back.
	    if(e.source != this) {
	        Mapping mapping = getMapping();
	        if(mapping != null && isInView() && isMappingUpdateEnabled(e)) {
	            mapping.updateContent(getEvaluationContext(), true, false);
	        }
	        handleDelayedRepaint(true, e);
	    }
	}

     
     /**
      * Mapping content refreshes on every finished action, and during progress only for window and
      * transfer-function changes.
      */
     private boolean isMappingUpdateEnabled(TEvent e) {
        switch(e.interactionModifier) {
          case TEvent.ACTION_END:
            return true;
          case TEvent.ACTION_PROGRESS:
            return e.id == TEvent.EVENTID_VISUAL_WINDOW || e.id == TEvent.EVENTID_VISUAL_TF_SPEC;
          default:
            return false;
        }
     }
    

	/** Hook for subclasses; returns true if the pressed hot region was handled. */
	public boolean layerOnHotRegionPressed(HotRegion hr, MouseEvent e) { return false; }
	/** Hook for subclasses; returns true if the dragged hot region was handled. */
	public boolean layerOnHotRegionDragged(HotRegion hr, MouseEvent e,
			int dxAbs, int dyAbs, int dxRel, int dyRel)	{ return false; }
	/** Hook for subclasses; returns true if the released hot region was handled. */
	public boolean layerOnHotRegionReleased(HotRegion hr, MouseEvent e,
			int dxAbs, int dyAbs) { return false; }

	@Override
	public final void handleHotRegionPressed(HotRegion hr, MouseEvent e) {
		if(!isFunctional() || renderert.getRoot()==null) return;
		eventInProcessRepaintLock++;
		try {
			// The subclass hook runs first, and the tree sees the press only if the hook returns
			// false.
			if( layerOnHotRegionPressed(hr, e)
				|| renderert.handleHotRegionPressed(hr.getName(), hr.getBounds(), e, this) ) {

				if(!isInteraction()) {
					actionStarted(null);
					invalidate();
					repaint();
				}
			}
		} finally {
			eventInProcessRepaintLock--;
		}
		handleDelayedRepaint(true, null);
	}


	@Override
	public final void handleHotRegionDragged(HotRegion hr, MouseEvent e,
			int dxAbs, int dyAbs, int dxRel, int dyRel) {
		if(!isFunctional() || renderert.getRoot()==null) return;
		eventInProcessRepaintLock++;
		try {
			if( layerOnHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel)
				|| renderert.handleHotRegionDragged(hr.getName(), e, dxAbs, dyAbs, dxRel, dyRel, this) ){
				
				invalidate();
				// Drags only request a local repaint through bit 1 of delayedRepaint, flushed by
				// handleDelayedRepaint once the lock is released.
				delayedRepaint |= 1;
			}
		} finally {
			eventInProcessRepaintLock--;
		}
		// Zooming changes what the mapping shows, so it is updated on every drag step.
		if(hr.getName().equals("ZOOM")) { //$NON-NLS-1$
			Mapping m = getMapping();
			if(m != null) {
				m.updateContent(getEvaluationContext(), false, false);
			}
		}

		handleDelayedRepaint(true, null);
	}


	@Override
	public final void handleHotRegionReleased(HotRegion hr, MouseEvent e,
			int dxAbs, int dyAbs) {
		if(!isFunctional() || renderert.getRoot()==null) return;
		eventInProcessRepaintLock++;
		try {
			// RESET and DELETE_ROI are handled by the view itself and never reach the subclass
			// hook or the tree.
			if("RESET".equals(hr.getName())) { //$NON-NLS-1$
				getDisplay().getAction("RESET_DISPLAY").perform(null); //$NON-NLS-1$
				VisData visData = getVis();
				if(!visData.isSelected())
					visData.handleTEvent(new TEvent(TEvent.EVENTID_VISUAL_RESET_ALL), null, 0);
			} else if("DELETE_ROI".equals(hr.getName())) { //$NON-NLS-1$
				DELETE_ALL_ROIS_ACTION.perform(null);
				actionFinished();
			} else if( layerOnHotRegionReleased(hr, e, dxAbs, dyAbs)
					|| renderert.handleHotRegionReleased(hr.getName(), e, dxAbs, dyAbs, this) ) {
				actionFinished(null);
			}
		} finally {
			eventInProcessRepaintLock--;
		}
		handleDelayedRepaint(true, null);
	}


	@Override
	public boolean wantsMouseWheelEvent(MouseWheelEvent e) {
		if(!isFunctional() || renderert.getRoot()==null) return false;
		return renderert.wantsMouseWheelEvent(e);
	}


	@Override
	public boolean handleMouseWheel(MouseWheelEvent e) {
		if(!isFunctional() || renderert.getRoot()==null) return false;

		eventInProcessRepaintLock++;
		boolean handled = false;
		try {
			handled = renderert.handleMouseWheel(e, this);
			if(handled) {
				invalidate();
			}
		} finally {
			eventInProcessRepaintLock--;
		}
		if(handled) {
			// The trigger name is attached to any VISUAL_REPAINT broadcast this flush sends.
			handleDelayedRepaint(true, MOUSE_WHEEL_EVENT_TRIGGER);
		}
		return handled;
	}


	/**
	 * A delayedRepaint above 1 repaints locally when allowed and broadcasts VISUAL_REPAINT with
	 * this view as source; a value of 1 repaints locally only. E.g. 1 from a drag gives one local
	 * repaint, while 2 broadcasts and resets to 0, so the second check is skipped.
	 */
	protected void handleDelayedRepaint(boolean localRepaintAllowed, Object eventTrigger) {
		if(eventInProcessRepaintLock > 0) {
			return;
		}

		if(delayedRepaint > 1) {
			delayedRepaint = 0;
			if(localRepaintAllowed) {
				invalidate();
				repaint();
			}
			TEvent te = new TEvent();
			te.id = TEvent.EVENTID_VISUAL_REPAINT;
			te.source = this;
			TEventDispatch.sendEvent(te, eventTrigger);
		}

		if(delayedRepaint > 0) {
			delayedRepaint = 0;
			if(localRepaintAllowed) {
				invalidate();
				repaint();
			}
		}
	}
	
	

    /**
     * Postprocessing operations executed on changes of the canvas size of the view.
     *
     * @param realChange indicates if the canvas size has been changed effectivelly
     */
    public void onCanvasSizeChanged(boolean realChange) {
    
        if(!isFunctional()) {
          return;
        }
        
        refreshPresentationObjects();
        
        if(getMapping() != null) {
          getMapping().setSize(getcwidth(), getcheight(), null);
          // The mapping is updated now and flagged for another update after the next paint at the
          // new size.
          updateMappingOnPaint = true;
          getMapping().updateContent(getEvaluationContext(), true, false);
        }
    }
	    



	@Override
	public void paint(RGBBufferedImageHolder bi) {
		
		// The view's own invalid flag is merged into the buffer's; when neither is set, the buffer
		// is left untouched.
		bi.imgInvalid |= imgInvalid;
		if(!bi.imgInvalid) return;
		
		int cw = getBounds().width;
		int ch = getBounds().height;
		
		renderert.paint(bi, cw, ch, bi.iofs, bi.iline, isPreviewRendering());

	    if(updateMappingOnPaint && getMapping() != null) {
	    	updateMappingOnPaint = false;
	    	getMapping().updateContent(getEvaluationContext(), true, false);
	    }
        paintOverlays(bi);
	    // Cleared only after the tree and overlays have both been painted.
	    imgInvalid = false;
	}


	@Override
	public void reset() {
	}

	@Override
	public boolean isFunctional() {
		// Many entry points return early when this is false.
		return renderert.getRoot() != null;
	}


	/**
	 * The paint root's background color wins over the View's own.
	 */
	public Color getBackground() {
		if(renderert.getPaintRoot() != null) {
			return renderert.getPaintRoot().getBackgroundColor();
		}
		return super.getBackground();
	}


}
