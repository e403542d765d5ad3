/*
 * Wraps one RgbFunction and forwards LUT calculation, handle edits, offset and the applied/flipped
 * flags to it, so the wrapped function holds all curve state. Its own work is in getHandles, which
 * merges the wrapped function's per-channel handles at the same position into combined handles.
 */
package com.dordarex.jvision.tf.function;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ColorFunction extends TransferFunction implements Serializable {
	private RgbFunction colorFunction;

	public ColorFunction() {
		super("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Erzeugt eine Color Function aus den &uuml;bergebenen St&uuml;tzpunkten.
	 */
	public ColorFunction(int[][] lut, String unit, String description) {
		super(unit, description);
		this.colorFunction = new RgbFunction(lut, unit, description);
	}

	/** Erzeugt eine Color Function mit Initialwerten.
	 */
	public ColorFunction(int center, int width, String unit, String description) {
		super(unit, description);
		this.colorFunction = new RgbFunction(center, width, unit, description);
	}

	/** Erzeugt eine leere Color Function.
	 * Ein oder mehrere Handles m&uuml;ssen spefiziert werden, um eine
	 * Lut zu erzeugen.
	 */
	public ColorFunction(String unit, String description) {
		super(unit, description);
		this.colorFunction = new RgbFunction(unit, description);
	}

	protected ColorFunction cloneImpl() {
		ColorFunction cloneFunction = new ColorFunction(unit, description);
		// The empty copy gets a clone of this object's RgbFunction in place of its own.
		cloneFunction.colorFunction = (RgbFunction) this.colorFunction.clone();
		return cloneFunction;
	}

	public int[] recalcLut() {
		return colorFunction.recalcLut();
	}

	public void removeHandle(final int position, final int type) {
		colorFunction.removeHandle(position, type);
	}

	public void addHandle(final int position, final int value, final int type) {
		colorFunction.addHandle(position, value, type);
	}

	public Collection<ControlHandle> getHandles(final int type) {
		Collection<ControlHandle> ch = colorFunction.getHandles(type);
		Collection<ControlHandle> colorHandles = new Vector<ControlHandle>();

		Iterator<ControlHandle> i = ch.iterator();
		while (i.hasNext()) {
			ControlHandle handle = i.next();
			boolean added = false;

			Iterator<ControlHandle> j = colorHandles.iterator();
			while (j.hasNext()) {
				ControlHandle h = j.next();
				// A handle folds into an already collected handle at the same position only if
				// their type bits do not overlap. The collected handle ORs in the type and takes
				// over the points. Example: red (4) and green (2) at position 100 become one
				// handle of type 6 with two points. Two red handles at 100 stay separate, because
				// 4 & 4 is non-zero.
				if (h.getPosition() == handle.getPosition() && (h.getType() &
						handle.getType()) == 0) {
					added = true;
					// This changes the handle object returned by the wrapped function rather than
					// a copy.
					h.setType(handle.getType() | h.getType());
					Collection<ControlPoint> points = handle.getControlPoints();
					Iterator<ControlPoint> k = points.iterator();
					while (k.hasNext()) {
						h.add(k.next());
					}
				}
			}
			if (!added)
				colorHandles.add(handle);
		}

		return colorHandles;
	}

	public int getOffset() {
		return this.colorFunction.getOffset();
	}

	public void setApplied(final boolean apply) {
		// Set on both objects because the wrapped RgbFunction reads its own applied and flipped
		// state when it recalculates.
		super.setApplied(apply);
		this.colorFunction.setApplied(apply);
	}

	public void setFlipped(final boolean flip) {
		super.setFlipped(flip);
		this.colorFunction.setFlipped(flip);
	}
}
