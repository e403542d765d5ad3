/*
 * Detached display that shows a given display set or set of views with most interaction switched
 * off: no popups, no drag and drop, no moving to the next series, no manual clearing, and only the
 * default plugin. Setters toggle hot regions, mouse wheel zoom and layout changes, and layout
 * changes pass through only while the layout flag is true. The 3D flag makes the display aggregate
 * and turns off simple animation.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.presentationstate.IPresStateApplicationFinishedListener;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.util.HashSet;
import java.util.Set;

/**
 * A VisDisplay2 with a disabled user interface.
 */
public class TemporaryVisDisplay2 extends VisDisplay2 {

   private static final ALogger LOGGER = ALogger.getLogger(TemporaryVisDisplay2.class);

   private boolean isHotRegionsEnabled;
   
   private boolean isMouseWheelZoomEnabled;
   
   /**
    * Defaults to true so that the initializers can set their layout; once it is false, every
    * setLytMode call is ignored, including those in the initializers.
    */
   private boolean isDisplayLayoutChangeEnabled = true;

   private boolean is3D;

   public TemporaryVisDisplay2() {
      super(null);
   }

   public TemporaryVisDisplay2(IDisplaySet displaySet) {
   	this();
   	initTemporaryVisDisplay(displaySet);
   }
   
	/**
	 * Forces a 1x1 variable layout, loads the display set at index 0 with manual activation,
	 * resets all visual state, and then deletes every ROI on each view.
	 */
	public final void initTemporaryVisDisplay(IDisplaySet displaySet) {
		this.setLytMode(MainLayoutType.variable.getNewLytDisplay(), 1, 1, false, LytModeSwitchType.FORCED);
		this.setIsDetached(true);
		this.initVisDisplay(displaySet, Integer.valueOf(0), true, ActivationMode.MANUAL);
		TEventDispatch.sendEvent(this, new TEvent(TEvent.EVENTID_VISUAL_RESET_ALL), null, false);
		
		for (VisData vis : this.getVis()) {
			vis.getView().getMouseHandler().onROIDeleteAll(true);
		}
	}
	
	public void initTemporaryVisDisplay(View[] views, int nColumns, int nRows, boolean is3D) {
      this.is3D = is3D;
		this.setLytMode(MainLayoutType.variable.getNewLytDisplay(), nColumns, nRows, false, LytModeSwitchType.FORCED);
		this.setIsDetached(true);
		this.appendViews(views);
      // A set, so views sharing the same frame data add it once; the display set is built from
      // these frames and the current patient's decomposition runtime.
      Set<IFrameObjectData> fods = new HashSet<IFrameObjectData>(views.length);
      for (View view : views) {
         fods.add(view.getFrameData());
      }
      getData().setSequenceData(HangingFactory.getInstance().newDisplaySet(new FrameContainer(fods), DataSelectionManager.getInstance().getCurrentPatient().getDecompositionRuntime()));
      getVisView(0).makeTheLastModified();
   }

	/**
	 * Only logs a warning, so the display keeps its content.
	 */
	@Override
	public synchronized void clearByUser() {
		LOGGER.warn("Manually clearing a temporary display is not allowed.");
	}

	/**
	 * Applies the default presentation state in place of the most recent one.
	 */
	@Override
	protected void applyMostRecentPresState(IPresStateApplicationFinishedListener listener) {
		applyDefaultPresentationState(listener);
	}

	public void setHotRegionsEnabled(boolean isHotRegionsEnabled) {
   	this.isHotRegionsEnabled = isHotRegionsEnabled;
   	
   	// Views with a negative width or height get a square twice the configured minimum hot region
   	// size (a minimum of 40 gives 80 by 80) before hot regions are added; disabling only stores
   	// the flag.
   	if (isHotRegionsEnabled) {
   		// Give views without a valid size a dummy size before adding the hot regions.
   		int dummySize = 2 * (int) Config.impaxee.jvision.HR_VISUAL.MinSize.get();
   		for (Vis2 vis : getVisViews()) {
   			if (vis.getWidth() < 0 || vis.getHeight() < 0) {
   				vis.setBounds(0, 0, dummySize, dummySize);
   			}
   		}
			addAllVisHRs();
		}
   }
	
	public void setMouseWheelZoomEnabled(boolean isMouseWheelZoomEnabled) {
		this.isMouseWheelZoomEnabled = isMouseWheelZoomEnabled;
	}
	
	public void setDisplayLayoutChangeEnabled(boolean b) {
		this.isDisplayLayoutChangeEnabled = b;
	}

	@Override
	public boolean isAggregating() {
		return is3D || super.isAggregating();
	}

	@Override
	boolean isDisplayNextSeriesEnabled(boolean forceMoveBehind, PAction action) {
		return false;
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return false;
	}

	@Override
	public boolean isHotRegionsEnabled() {
		return this.isHotRegionsEnabled;
	}
   
   @Override
	public boolean isMouseWheelZoomEnabled() {
		return isMouseWheelZoomEnabled;
	}
	
	@Override
	public boolean isPluginAllowed(IPlugin plugin) {
		return plugin.isDefaultPlugin();
	}
	
	@Override
	public boolean isPopupEnabled() {
		return false;
	}
	
	@Override
	public boolean performSimpleAnimation() {
		return !is3D && super.performSimpleAnimation();
	}
	
	@Override
	void setLytMode(LytDisplay lytDisplay, int nCols, int nRows, boolean bRepaint, LytModeSwitchType type) {
		if (isDisplayLayoutChangeEnabled) {
			super.setLytMode(lytDisplay, nCols, nRows, bRepaint, type);
		}
	}

}
