/*
 * Groups control points that share one position so they can be moved and read as a single handle.
 * Position comes from the first point. The value is the OR of every point's shifted value, which
 * gives one packed value across channels. setPosition moves all points and then notifies the
 * registered PropertyChangeListeners.
 */
package com.dordarex.jvision.tf.function;

import java.awt.Polygon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ControlHandle {
	private Collection<ControlPoint> points = new Vector<ControlPoint>(1);
	private int type = -1;
	public Polygon polygon = new Polygon();
	public Polygon scalePolygon = null;

	public ControlHandle(int type) {
		this.type = type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void add(ControlPoint cp) {
		points.add(cp);
	}

	public void setPosition(float position) {
		Iterator<ControlPoint> i = points.iterator();
		while (i.hasNext())
			i.next().setPosition(position);
		// The event has no property name; its new value is the position cast to int, so the
		// fraction is dropped.
		propertyChange(new PropertyChangeEvent(this, null, null, (int) position));
	}

	public int getPosition() {
		if (points.isEmpty())
			return Integer.MIN_VALUE;
		return points.iterator().next().getPosition();
	}

	public float getExactPosition() {
		if (points.isEmpty())
			return Float.MIN_VALUE;
		return points.iterator().next().getExactPosition();
	}

	public int getValue() {
		if (points.isEmpty())
			return Integer.MIN_VALUE;

		// Each point contributes its byte at its own type's shift, so points of different channels
		// combine into one packed value.
		int value = 0;
		Iterator<ControlPoint> i = points.iterator();
		while (i.hasNext())
			value |= i.next().getShiftedValue();
		return value;
	}

	public void setValue(final int value) {
		Iterator<ControlPoint> i = points.iterator();
		// Each point keeps only its own channel's byte of the packed value.
		while (i.hasNext())
			i.next().setValue(value);
	}

	public Collection<ControlPoint> getControlPoints() {
		return points;
	}

	List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public void addPropertyChangeListener(PropertyChangeListener p) {
		listeners.add(p);
	}

	public void removePropertyChangeListener(PropertyChangeListener p) {
		listeners.remove(p);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		for (PropertyChangeListener p : listeners) {
			p.propertyChange(evt);
		}
	}
}
