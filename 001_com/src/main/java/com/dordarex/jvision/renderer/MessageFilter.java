/*
 * Routes TEvents by event ID, and hot-region mouse events by region name, to fixed renderers
 * instead of the normal path. Each map value is either the NIRVANA marker, which swallows the
 * event, a node name, or a Renderer. A node name is looked up from the view's renderer tree root
 * on first use and then replaced in the map by the Renderer found. A true result means the event
 * was consumed; false means no entry exists and the caller routes the event itself.
 */
package com.dordarex.jvision.renderer;

import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.LayeredView;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Map;

import org.dcm4che3.util.IntHashMap;

public class MessageFilter {

	/**
	 * Compared by identity, so only this object marks an event to be dropped.
	 */
	private static Object NIRVANA = new Object();

	private IntHashMap<Object> tEvents = new IntHashMap<>();

	private Map<String, Object> hrEvents = new Hashtable<>();

	public Object getHREventDestination(String hrName) {
		return hrEvents.get(hrName);
	}

	public boolean handleTEvent(TEvent e, Object o, int toFlags, LayeredView view) {
		Object r = tEvents.get(e.id);
		if (r == NIRVANA) {
			return true;
		}
		if (r instanceof String) {
			r = view.getRendererTree().getRoot().getNode((String) r);
			// A name that matches no node consumes the event without any action and stays in the
			// map, so it is looked up again next time.
			if (r == null) {
				return true;
			}
			tEvents.put(e.id, r);
		}
		// Returns true after delivery whatever the renderer answers, unlike the released and
		// dragged handlers, which pass the renderer's result back.
		if (r != null) {
			((Renderer) r).handleTEvent(e, o, toFlags, view);
			return true;
		} else {
			return false;
		}
	}

	boolean handleHotRegionPressed(String hr, Rectangle bounds, MouseEvent e, LayeredView v) {
		Object r = hrEvents.get(hr);
		if (r == NIRVANA) {
			return true;
		} else if (r instanceof String) {
			r = v.getRendererTree().getRoot().getNode((String) r);
			if (r == null) {
				return true;
			}
			hrEvents.put(hr, r);
		}
		if (r != null) {
			((Renderer) r).handleHotRegionPressed(hr, bounds, e, v);
			return true;
		} else {
			return false;
		}
	}

	boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs, int dyAbs, LayeredView v) {
		Object r = hrEvents.get(hr);
		if (r == NIRVANA) {
			return true;
		}
		if (r instanceof String) {
			r = v.getRendererTree().getRoot().getNode((String) r);
			if (r == null) {
				return true;
			}
			hrEvents.put(hr, r);
		}
		if (r != null) {
			return ((Renderer) r).handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
		} else {
			return false;
		}
	}

	boolean handleHotRegionDragged(
			String hr,
			MouseEvent e,
			int dxAbs, int dyAbs, int dxRel, int dyRel,
			LayeredView v) {
		Object r = hrEvents.get(hr);
		if (r == NIRVANA) {
			return true;
		}
		if (r instanceof String) {
			r = v.getRendererTree().getRoot().getNode((String) r);
			if (r == null) {
				return true;
			}
			hrEvents.put(hr, r);
		}
		if (r != null) {
			return ((Renderer) r).handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
		} else {
			return false;
		}
	}

}
