/*
 * Delivers TEvents down the hierarchy of main-frame screens, their displays and each display's
 * visuals, with a bitmask choosing which displays and which visuals receive the event. The
 * boolean-sync entry points first resolve a source display, falling back to the display of the
 * last modified visual. They then either fan out to synchronized displays on every screen or go
 * only to the source display's selected visuals. A display handles the event before its visuals
 * do.
 */
package com.dordarex.jvision.event;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.List;

public class JVEventDispatch implements EventDispatchInterface {

  private static final ALogger log = ALogger.getLogger(JVEventDispatch.class);

  @Override
  public void sendEvent(TEvent ev, Object data, boolean doDispatchToSyncedDisplays) {
    sendEvent(null, ev, data, doDispatchToSyncedDisplays);
  }

  @Override
  public void sendEvent(VisDisplay2 vd, TEvent ev, Object data, boolean doDispatchToSyncedDisplays) {
    VisDisplayData vdd = null;
    // Without a display, the event goes wherever the most recently modified visual lives; if there
    // is no such visual or it has no parent, the event is dropped silently.
    if (vd == null) {
      VisData vda = VisData.getLastModified();
      if (vda == null) {
        return;
      }
      vdd = vda.getParent();
      if (vdd == null) {
        return;
      }
    } else {
      vdd = vd.getData();
      if (vdd == null) {
        return;
      }
    }
    int toFlag = 0;
    if (doDispatchToSyncedDisplays && ((vdd.getVisDisplay()).isSynchronized())) {

      // selected vis (32) of synchronized displays (8)
      toFlag = 40;

      sendEvent(ev, data, toFlag);
    } else {
      // selected vis only
      toFlag = TEventDispatch.SELECTED_VISUALS;
      sendEventToVis((vdd.getVisDisplay()), ev, data, toFlag);
    }
  }

  @Override
  public void sendEvent(TEvent ev, Object data, int toFlags) {
    sendEventToVisScreens(ev, data, toFlags);
  }

  @Override
  public void sendEventToVisScreens(TEvent ev, Object data, int toFlags) {

    // Iterates over a copy of the screen list so that changes to the list during dispatch do not
    // disturb the loop.
    List<VisScreen2> screens = new ArrayList<VisScreen2>(JVision2.getMainFrame().getScreens());
    for (VisScreen2 vs : screens) {
      sendEventToVisDisplays(vs, ev, data, toFlags);
    }
  }

  private void sendEventToVisDisplays(VisScreen2 vs, TEvent ev, Object data, int toFlags) {

    if (vs == null) {
      log.info("sendEventToVisDisplays: vs is null!");
      return;
    }
    List<VisDisplay2> disps = new ArrayList<VisDisplay2>(vs.getDisplays());
    // 4: all displays, 8: synchronized displays only
    if ((toFlags & TEventDispatch.ALL_DISPLAYS) == TEventDispatch.ALL_DISPLAYS) {

      // The all-displays bit wins when both display bits are set; with neither bit set, no display
      // on this screen receives the event.
      for (VisDisplay2 vd : disps) {
        vd.handleTEvent(ev, data, toFlags);
        sendEventToVis(vd, ev, data, toFlags);
      }

    } else if ((toFlags & TEventDispatch.SYNCHRONIZED_DISPLAYS) == TEventDispatch.SYNCHRONIZED_DISPLAYS) {

      for (VisDisplay2 vd : disps) {
        if (vd.isSynchronized()) {
          vd.handleTEvent(ev, data, toFlags);
          sendEventToVis(vd, ev, data, toFlags);
        }
      }
    }
  }

  @Override
  public void sendEventToVis(VisDisplay2 vd, TEvent ev, Object data, int toFlags) {

    if (vd == null) {
      log.info("sendEventToVis: vd is null!");
      return;
    }
    // 0x10: vis in all runs, 0x20: selected vis only
    if ((toFlags & TEventDispatch.ALL_VISUALS) == TEventDispatch.ALL_VISUALS) {

      // As with displays, the all-visuals bit takes precedence over the selected-visuals bit, and
      // flags with neither bit reach no visual.
      for (VisData v : vd.getData().getVisInAllRuns()) {
        v.handleTEvent(ev, data, toFlags);
      }

    } else if ((toFlags & TEventDispatch.SELECTED_VISUALS) == TEventDispatch.SELECTED_VISUALS) {

      for (VisData v : vd.getSelectedVis()) {
        v.handleTEvent(ev, data, toFlags);
      }
    }
  }

}
