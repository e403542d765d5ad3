/*
 * Applies a hanging protocol's per-display settings to one viewer display and lets callers wait
 * until a whole protocol has been hung. hangup starts loading a display set and registers this
 * object as the listener only when a layout runtime exists. When the presentation state is
 * applied, notifyPresStateApplied applies rotation, flip, viewport, zoom, invert, localizer,
 * window level, sync and filter from the layout's display state, merged with an auto-use plugin
 * chosen by configuration. A static counter and a two-step latch, shared by all instances, track
 * pending displays. The expected order is prepareWaitForHP, then hangup for each display, then
 * setHPPrepareFinished, while another thread blocks in waitForHP.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.RelativeInteger;
import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.plugin.IAnim2DControl;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.presentationstate.IPresStateApplicationFinishedListener;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.ZoomUtils;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ArrayUtils;

public class HangingCaseDisplay implements IPresStateApplicationFinishedListener {

  private static final ALogger LOG = ALogger.getLogger(HangingCaseDisplay.class);
  /**
   * Shared argument object for flip events; it carries no data of its own.
   */
  private static final Object DUMMY_HANGING_SOURCE = new Object();

  /**
   * Null marks a display hung without a protocol layout; in that case nothing is counted and no
   * display state is applied.
   */
  private DisplayLayoutRuntime layout;
  private VisDisplay2 display;

  public HangingCaseDisplay( VisDisplay2 display, DisplayLayoutRuntime layout) {
    this.layout = layout;
    this.display = display;
  }

  public DisplayLayoutRuntime getLayoutRuntime() {
    return layout;
  }

  /**
   * @return the display
   */
  public VisDisplay2 getDisplay() {
    return display;
  }

  /**
   * Counts this display as pending only when it will report back, so the decrement in
   * applyHangingDisplayState balances it; counter stays null unless prepareWaitForHP has run.
   */
  public void hangup(IDisplaySet dsc, Integer scrollPosition, RelativeInteger navigationPosition4D,
			 PrimaryDimension primaryDimension4D, boolean makeTheLastModified) {
    if (layout != null && counter != null) {
      counter.incrementAndGet();
    }
    display.initVisDisplay(dsc, scrollPosition, navigationPosition4D, primaryDimension4D, makeTheLastModified, ActivationMode.HANGUP,
                           layout == null ? null : this);
  }

  @Override
  public void notifyPresStateApplied( ImageModificationFlag... modificationFlags) {
    // react on presentation state application finished
    applyHangingDisplayState(modificationFlags);
  }

  /**
   * For animation after hanging protocol loading
   */
  private static final boolean autoStartAnimation = Config.impaxee.jvision.ANIMATION.AutoStart.get();
  /**
   * Number of displays hung but not yet finished applying their display state; it is static, so
   * every display shares it.
   */
  private static AtomicInteger counter;
  /**
   * Released after two count-downs: one when preparation finishes and one when no display is left
   * pending.
   */
  private static CountDownLatch hpWaiting;

  /**
   * Prepares the Object for synchronizing to wait for processing HPs on screen (Impax EE)
   */
  public static void prepareWaitForHP() {
    // Replaces any earlier counter and latch, so it must run before the hangup calls it is meant
    // to count.
    counter = new AtomicInteger();
    hpWaiting = new CountDownLatch(2);
  }

  /**
   * Used to stop and release any waiting threads (Impax EE)
   */
  public static void abortWaitForHP() {
    // trigger end
    if (hpWaiting != null) {
      // Two count-downs drain the latch whatever its current count, so waiters are released at
      // once.
      hpWaiting.countDown();
      hpWaiting.countDown();
    }
  }

  /**
   * Indicates that hanging protocol rendering may start (Impax EE)
   */
  public static void setHPPrepareFinished() {
    if (hpWaiting != null) {
      hpWaiting.countDown();
      // If no display is pending when preparation ends, the second count-down happens here;
      // otherwise the last display to finish does it.
      if (counter.get() == 0) {
        hpWaiting.countDown();
      }
    }
    
    if (autoStartAnimation) {
      IDisplayPlugin plugin = null;
      IAnim2DControl controller = null;
      // Only the first display that has data and a plugin supporting 2D animation is started,
      // searching screens and then their displays in order; both loops stop once one is found.
      for (VisScreen2 screen : JVision2.getMainFrame().getScreens()) {
        for (VisDisplay2 display : screen.getDisplays()) {
          
          if (!display.getData().hasData()) {
            continue;
          }
          
          plugin = display.getData().getDisplayPlugin();
          if (plugin instanceof IAnim2DControl) {
            controller = (IAnim2DControl) plugin;
            break;
          }            
        }
        
        if (controller != null) {
          break;
        }        
      }
      
      if (controller != null) {
        LOG.info("Auto-start animation");
        controller.animate(true);
      }      
    }
  }

  /**
   * Waits for the hanging protocol to finish rendering (Impax EE)
   * 
   * @param timeout
   *          max. waiting time in ms
   */
  public static final void waitForHP(long timeout) {
    if (hpWaiting == null) {
      LOG.error("Waiter not correctly initialised");
      return;
    }
    try {
      // Returns after the timeout even when displays are still pending and only logs a warning; an
      // interrupt also ends the wait without rethrowing.
      if (!hpWaiting.await(timeout, TimeUnit.MILLISECONDS)) {
        LOG.warn("Time-out elapsed on HP waiting");
      }
    }
    catch (InterruptedException e) {
      // operation aborted
    }
  }

  public static void applyHorizonalFlip(VisDisplay2 display) {
    TEvent twoDEvent = new TEvent(TEvent.EVENTID_VISUAL_FLIP_VER);
    TEventDispatch.sendEventToVis(display, twoDEvent, DUMMY_HANGING_SOURCE, TEventDispatch.ALL_VISUALS);
  }

  public static void applyImageInvert(VisDisplay2 display) {
    TEvent twoDEvent = new TEvent(TEvent.EVENTID_VISUAL_INVERT);
    TEventDispatch.sendEventToVis(display, twoDEvent, null, TEventDispatch.ALL_VISUALS);
  }  

  /**
   * Always sets the zoom mode, but sends an absolute factor only for NORMAL or PIXELIDENTITY with
   * a non-zero ratio. For example, TRUESIZE with ratio 2.0 only switches the mode, while NORMAL
   * with 1.5 also zooms to 1.5.
   */
  public static void applyZoomMode(VisDisplay2 display,ZoomMode zoomMode, double ratio) {
    ZoomUtils.setZoomMode(display, zoomMode);
    
    TEvent zoomAreaEvent = new TEvent(TEvent.EVENTID_VISUAL_ZOOM);
    // zoomFactor must be set before sending the actual magnification 
    if ((zoomMode == ZoomMode.NORMAL) || (zoomMode == ZoomMode.PIXELIDENTITY)) {
    	//if ratio is not set do not send zoom factor --> allows to use at least zoommode
    	if (!DoubleEquals.equals(ratio, 0.0)) {
    		TEventDispatch.sendEventToVis(display, zoomAreaEvent, ZoomParameter.absolute(ratio), TEventDispatch.ALL_VISUALS);
    	}
    }
  }

  private void applyHangingDisplayState( ImageModificationFlag... modificationFlags) {
    if (layout == null) {
      return;
    }

    boolean invert = false;
    boolean horizontalFlip = false;
    ZoomMode autoZoomMode = null;
    boolean enableLocalizer = false;

    IFrameObjectData data = display.getData().getFirstVis().getFrameData();
    if (data != null) {
      // The first configured auto-use plugin whose conditionText matches this frame and display
      // set picks at most one extra action: invert, flip, true-size or pixel-identity zoom, or
      // localizer.
      DisplaySetEvaluable dse = new DisplaySetEvaluable(data, display.getData().getDisplaySet());
      IConfigurationProvider matchItem =
          ConfigUtils.getFirstMatchOfList(dse, Config.impaxee.jvision.PLUGINS.autoUsePlugin.getList(), null, "conditionText");
      if (matchItem != null) {
        String pluginName = matchItem.getString("pluginName");
        PluginName action = PluginName.getItemWithName(pluginName);
        if (action == PluginName.INVERT) {
          invert = true;
        }
        else if (action == PluginName.TRUESIZE_ZOOM) {
          autoZoomMode = ZoomMode.TRUESIZE;
        }
        else if (action == PluginName.PIXELIDENTITY_ZOOM) {
          autoZoomMode = ZoomMode.PIXELIDENTITY;
        }
        else if (action == PluginName.FLIP) {
          horizontalFlip = true;
        }
        else if (action == PluginName.LOCALIZER) {
          enableLocalizer = true;
        }
      }
    }

    DisplayState currentDisplayState = null;
    if (display.getData() != null && display.getData().getFirstVis() != null) {
      currentDisplayState = new DisplayState();
      // Captures the visual's state before any change, so that flip or invert already in place is
      // not toggled again below.
      display.getData().getFirstVis().saveDisplayState(currentDisplayState);
    }

    // if no spatial transformation has been applied by presentation state, apply rotation & viewport
    // param in hanging protocol
    if (!ArrayUtils.contains(modificationFlags, IPresStateApplicationFinishedListener.ImageModificationFlag.SPATIAL_TRANSFORMATION)) {

      // remove rotation if any is set
      int currentDegrees = 0;
      if (currentDisplayState != null && currentDisplayState.getImageRotation() != null) {
        currentDegrees = currentDisplayState.getImageRotation();
      }
      // Undoing the current rotation first lets the viewport centre be set at the hanging's
      // rotation. For example, current 90 and desired 180 give one left turn here, then two right
      // turns.
      rotate(currentDegrees, 0);

      // rotate to the desired rotation
      Integer desiredRotation = layout.getDisplayState().getImageRotation();
      if (desiredRotation != null && desiredRotation != 0) {
        rotate(0, desiredRotation);
      }

      horizontalFlip |= Boolean.TRUE.equals(layout.getDisplayState().getImageHorizontalFlip());
      // The flip is sent only if the saved state is not already flipped; without a saved state it
      // is sent unconditionally.
      if (horizontalFlip && currentDisplayState != null) {
        boolean currentlyHorizonzalFlipped = Boolean.TRUE.equals(currentDisplayState.getImageHorizontalFlip());
        if (currentlyHorizonzalFlipped != horizontalFlip) {
          applyHorizonalFlip(display);
        }
      }
      else if (horizontalFlip) {
        applyHorizonalFlip(display);
      }

      // set the view if any is set
      TEvent viewPortEvent = new TEvent(TEvent.EVENTID_VISUAL_VIEWPORT);
      Double viewPortCenterX = layout.getDisplayState().getViewPortCenterX();
      Double viewPortCenterY = layout.getDisplayState().getViewPortCenterY();
      // default viewport for VIEW HANGING
      if (DoubleEquals.equals(viewPortCenterX, 0.0) && DoubleEquals.equals(viewPortCenterY, 0.0)) {
        viewPortCenterX = 0.5;
        viewPortCenterY = 0.5;
      }

      viewPortCenterX = roundViewPortCenter(viewPortCenterX);
      viewPortCenterY = roundViewPortCenter(viewPortCenterY);

      // the view-port centering is only sent if it differs from the center
      if (!DoubleEquals.equals(viewPortCenterX, 0.5) || !DoubleEquals.equals(viewPortCenterY, 0.5)) {
        ViewportDefinition vpd = ViewportDefinition.getImageAbsoluteNormalized(viewPortCenterX, viewPortCenterY);
        TEventDispatch.sendEventToVis(display, viewPortEvent, vpd, TEventDispatch.ALL_VISUALS);
      }

      AreaFitHandler.ViewportCenterAlignmentX viewPortCenterAlignmentX =
		layout.getDisplayState().getViewPortCenterAlignmentX();
      if (viewPortCenterAlignmentX != null) {
        TEventDispatch.sendEventToVis(display, new TEvent(TEvent.EVENTID_VISUAL_VIEWPORT_ALIGNMENT_X),
                                      viewPortCenterAlignmentX, TEventDispatch.ALL_VISUALS);
      }

      // go back to original rotation
      if (desiredRotation == null || desiredRotation == 0) {
        // With no desired rotation, the image sat at 0 during the viewport step, so its earlier
        // rotation is restored, e.g. one right turn back to 90.
        rotate(0, currentDegrees);
      }
    }

    ZoomMode zoomMode = layout.getDisplayState().getZoomMode();
    // A zoom from an auto-use plugin replaces only NORMAL; any other zoom mode set in the layout
    // wins.
    if (zoomMode == ZoomMode.NORMAL && autoZoomMode != null) {
      zoomMode = autoZoomMode;
    }
    double ratio = layout.getDisplayState().getMagnificationRatio();
	// Skipped only for NORMAL with ratio 0, the combination that requests nothing.
	if (zoomMode != ZoomMode.NORMAL || !DoubleEquals.equals(ratio, 0.0)) {
		applyZoomMode(display, zoomMode, ratio);
	}

    invert |= Boolean.TRUE.equals(layout.getDisplayState().getImageInvert());
    if (invert && currentDisplayState != null) {
      // An inversion already done by the presentation state counts as inverted, so the image is
      // not inverted back.
      boolean currentlyInverted =
          Boolean.TRUE.equals(currentDisplayState.getImageInvert())
		  || ArrayUtils
			  .contains(modificationFlags,
						IPresStateApplicationFinishedListener.ImageModificationFlag.IMAGE_INVERSION);
      if (currentlyInverted != invert) {
        applyImageInvert(display);
      }
    }
    else if (invert) {
      applyImageInvert(display);
    }

    enableLocalizer(enableLocalizer);

    applyWindowLevel();

    boolean isSynced = layout.getDisplayState().getSynced();
    if (isSynced) {
      display.getSynchronizationManager().enableSynchronizationWithCurrentNavigationPositionAsReferencePosition();
    }
    applyFilter();

    // The last display to finish counts down the second latch slot, but only after preparation has
    // counted down; before that, setHPPrepareFinished makes the check instead.
    if (counter != null && counter.decrementAndGet() == 0 && hpWaiting.getCount() < 2) {
      hpWaiting.countDown();
    }
  }

  private void enableLocalizer(boolean enableLocalizer) {
    // The auto-use localizer is sent only when the first visual's view is an ImgView2 that can
    // show one; the display state's own flag sends the event without that check.
    if (enableLocalizer && display.hasData()) {
      View view = display.getVis(0).getView();
      if (view instanceof ImgView2 && ((ImgView2) view).canHaveLocalizer()) {
        TEvent event = new TEvent(TEvent.EVENTID_LOCALIZER_TOGGLE);
        TEventDispatch.sendEventToVis(display, event, Localizer.LocalizerState.UserForcedOn, TEventDispatch.ALL_VISUALS);
      }
    }

    boolean isLocalizerEnabled = Boolean.TRUE.equals(layout.getDisplayState().getLocalizerEnabled());
    if (isLocalizerEnabled) {
      TEvent event = new TEvent(TEvent.EVENTID_LOCALIZER_TOGGLE);
      TEventDispatch.sendEventToVis(display, event, Localizer.LocalizerState.UserForcedOn, TEventDispatch.ALL_VISUALS);
    }
  }

  private void applyWindowLevel() {
    Double center = layout.getDisplayState().getWindowCenter();
    Double width = layout.getDisplayState().getWindowWidth();
    Boolean useWindowLevel = layout.getDisplayState().getUseWindowLevel();

    // Window level is applied only when the flag is set and both centre and width are given.
    if (useWindowLevel && center != null && width != null) {
      display.onWindowingValueChange(new WindowValue(center, width), TEventDispatch.ALL_VISUALS, this);
    }
  }

  private void applyFilter() {
    // A filter name that parses to None sends nothing; any other filter is applied and its toolbar
    // selection updated to match.
    FilterActions.FilterType filter = FilterActions.FilterType.parse(layout.getDisplayState().getFilterName());
    if (filter != FilterActions.FilterType.None) {
      TEvent filterEvent = new TEvent(TEvent.EVENTID_VISUAL_FILTER);
      TEventDispatch.sendEventToVis(display, filterEvent, filter, TEventDispatch.ALL_VISUALS);
      FilterActions.updateSelectionState(display, filter);
    }
  }

  private Double roundViewPortCenter(Double viewPortCenter) {
    // limit range for a value close to 0.5
    if (viewPortCenter != null && (Math.abs(viewPortCenter - 0.5) < 0.005d)) {
      viewPortCenter = 0.5d;
    }
    return viewPortCenter;
  }

  private void rotate(int currentDegrees, int desiredDegrees) {
    // A positive difference turns right and a negative one turns left, e.g. from 270 to 90 is
    // -180, which gives two left turns.
    int degrees = desiredDegrees - currentDegrees;
    if (degrees > 0) {
      sendRotateEvent(degrees, TEvent.EVENTID_VISUAL_ROTATE_RIGHT);
    }
    else if (degrees < 0) {
      sendRotateEvent(-degrees, TEvent.EVENTID_VISUAL_ROTATE_LEFT);
    }
  }

  private void sendRotateEvent(int degrees, int eventId) {
    TEvent rotateEvent = new TEvent(eventId);
    // Sends one event per 90 degrees and drops any remainder, e.g. 100 gives a single turn.
    for (int i = 0; i < degrees / 90; i++) {
      TEventDispatch.sendEventToVis(display, rotateEvent, null, TEventDispatch.ALL_VISUALS);
    }

  }

}
