/*
 * Defines how a TEvent and its data are routed to displays and their visuals, either from one
 * display with a sync choice or across all screens by a flags bitmask.
 */
package com.dordarex.jvision.event;

import com.dordarex.jvision.vis.VisDisplay2;

public interface EventDispatchInterface {

  public void sendEvent(TEvent ev, Object data, boolean doDispatchToSyncedDisplays);

  public void sendEvent(VisDisplay2 vd, TEvent ev, Object data, boolean doDispatchToSyncedDisplays);

  public void sendEvent(TEvent ev, Object data, int toFlags);

  public void sendEventToVisScreens(TEvent ev, Object data, int toFlags);

  public void sendEventToVis(VisDisplay2 vd, TEvent ev, Object data, int toFlags);

}
