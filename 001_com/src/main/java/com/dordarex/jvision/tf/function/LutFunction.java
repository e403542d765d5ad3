package com.dordarex.jvision.tf.function;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * One channel of a transfer function, linearly interpolated between control points and shifted
 * into the channel's ARGB bits.
 */
public class LutFunction extends TransferFunction implements Serializable {
	private int type = -1;
	private int shift = 0;
	private SortedSet<ControlPoint> points = new TreeSet<ControlPoint>();

	public LutFunction() {
		super("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Erzeugt eine Transferfunktion aus den übergebenen Stützpunkten.
	 * 
	 * @param lut
	 *        lut[0] enthält die x-Werte, lut[1] die zugehörigen y-Werte.
	 * @param unit
	 *        die Einheit der X-Achse.
	 * @param type
	 *        der Typ dieser Funktion.
	 */
	public LutFunction(int[][] lut, String unit, int type, String description) {
		super(unit, description);
		// Only types 1, 2, 4 and 8 are accepted; any other leaves type -1 and an empty function.
		if (type == 4 || type == 2 || type == 1 || type == 8) {
			this.type = type;
			this.shift = SHIFTS[type];
			createFunction(lut);
			recalcLut();
		}
	}

	/**
	 * Erzeugt eine Transferfunktion mit einem Initialwert für die übergebenen
	 * Parameter.
	 * 
	 * @param center
	 *        das Zentrum der Initialisierung.
	 * @param width
	 *        die Breite.
	 * @param unit
	 *        die Einheit der X-Achse.
	 * @param type
	 *        des Typ dieser Funktion.
	 */
	public LutFunction(int center, int width, String unit, int type, String description) {
		super(unit, description);
		if (type == 4 || type == 2 || type == 1 || type == 8) {
			this.type = type;
			this.shift = SHIFTS[type];
			createFunction(center, width);
			recalcLut();
		}
	}

	/**
	 * Erzeugt eine leere Transferfunktion für die übergebenen Parameter.
	 * Einen oder mehrere Handles müssen spezifiziert werden um eine LUT zu
	 * erzeugen.
	 * 
	 * @param unit
	 *        die Einheit der X-Achse.
	 * @param type
	 *        der Typ dieser Funktion.
	 */
	public LutFunction(String unit, int type, String description) {
		super(unit, description);
		if (type == 4 || type == 2 || type == 1 || type == 8) {
			this.type = type;
			this.shift = SHIFTS[type];
			points.clear();
		}
	}

	protected LutFunction cloneImpl() {
		LutFunction cloneFunction = new LutFunction(unit, type, description);
		cloneFunction.points = new TreeSet<ControlPoint>();
		Iterator<ControlPoint> i = points.iterator();
		while (i.hasNext()) {
			ControlPoint cp = i.next();
			cloneFunction.points.add(new ControlPoint(cp.getExactPosition(), cp.value, cp.type));
		}
		return cloneFunction;
	}

	/**
	 * Builds the LUT from the first to the last control point; with no points it returns a
	 * 4096-entry LUT from createLUTArray.
	 */
	public int[] recalcLut() {
		int[] argbLut = null;
		try {
			ControlPoint head = points.first();
			ControlPoint tail = points.last();
			// Example: points at 100 and 300 give range 201 and offset 100.
			int range = Math.abs(tail.getPosition() - head.getPosition()) + 1;
			argbLut = createLUTArray(range);

			offset = Math.min(head.getPosition(), tail.getPosition());

			if (points.size() > 1) {
				if (isFlipped()) {
					// mirror the control point positions within [min, max]
					int min = Math.min(head.getPosition(), tail.getPosition());
					int max = Math.max(head.getPosition(), tail.getPosition());
					ControlPoint[] cpa = points.toArray(new ControlPoint[points.size()]);
					ControlPoint cp1 = cpa[cpa.length - 1];
					ControlPoint cp2;
					for (int i = cpa.length - 2; i >= 0; i--) {
						cp2 = cpa[i];
						// The point positions are mirrored, so walking the sorted points backwards
						// fills the LUT from low to high index.
						int cp1pos = getFlippedPosition(cp1.getPosition(), min, max);
						int cp2pos = getFlippedPosition(cp2.getPosition(), min, max);
						if (cp1pos > cp2pos)
							break;
						float diff = cp2pos - cp1pos;
						float diffValue = cp2.value - cp1.value;
						for (int j = cp1pos; j <= cp2pos; j++) {
							// Linear interpolation, e.g. values 0 and 255 over 0..4 give 0, 64,
							// 128, 191, 255.
							int value = Math.round(cp1.value + ((j - cp1pos) / diff * diffValue));
							argbLut[j - offset] = value << shift;
						}
						cp1 = cp2;
					}

					// Entries past the last point repeat its value.
					for (int i = getFlippedPosition(cp1.getPosition(), min, max) - offset; i < argbLut.length; i++)
						argbLut[i] = cp1.value << shift;
				} else {
					ControlPoint cp2;
					ControlPoint cp1;
					Iterator<ControlPoint> i = points.iterator();
					cp1 = i.next();
					while (i.hasNext()) {
						cp2 = i.next();
						if (cp1.getPosition() > cp2.getPosition())
							break;
						float diff = cp2.getPosition() - cp1.getPosition();
						float diffValue = cp2.value - cp1.value;
						int cp1Pos = cp1.getPosition();
						int cp2Pos = cp2.getPosition();
						for (int j = cp1Pos; j <= cp2Pos; j++) {
							int value = Math.round(cp1.value + ((j - cp1Pos) / diff * diffValue));
							argbLut[j - offset] = value << shift;
						}
						cp1 = cp2;
					}
					int cp1Pos = cp1.getPosition();
					for (int i1 = cp1Pos - offset; i1 < argbLut.length; i1++)
						argbLut[i1] = cp1.value << shift;
				}
			} else {
				// Falls nur ein Handle vorhanden ist ...
				Arrays.fill(argbLut, head.value << shift);
			}
		} catch (NoSuchElementException e) {
			// no control points: fall back to the default LUT below
		}

		if (argbLut == null)
			argbLut = createLUTArray(4096);
		return argbLut;
	}

	private int getFlippedPosition(int position, int min, int max) {
		return max - position + min;
	}

	private void createFunction(int[][] lut) {
		points.clear();
		for (int i = 0; i < lut[0].length; i++)
			points.add(new ControlPoint(lut[0][i], (lut[1][i] >> shift) & 0xFF, this.type));
	}

	private void createFunction(int center, int width) {
		points.clear();
		// A ramp from 0 to 255 across the width, e.g. center 200 and width 100 give points at 150
		// and 250.
		points.add(new ControlPoint(center - (width >> 1), 0, this.type));
		points.add(new ControlPoint(center + (width >> 1), 255, this.type));
	}

	@Override
	public Collection<ControlHandle> getHandles(final int type) {
		Collection<ControlHandle> c = new Vector<ControlHandle>();
		Iterator<ControlPoint> i = points.iterator();
		while (i.hasNext()) {
			ControlPoint cp = i.next();
			if ((cp.type & type) != 0) {
				ControlHandle ch = new ControlHandle(type);
				ch.add(cp);
				c.add(ch);
			}
		}
		return c;
	}

	@Override
	public void addHandle(int position, int value, int type) {
		// A point at an existing position is not added, because the set compares positions only.
		points.add(new ControlPoint(position, value, type));
	}

	@Override
	public void removeHandle(int position, int type) {
		ControlPoint remove = null;
		Iterator<ControlPoint> i = points.iterator();
		while (i.hasNext()) {
			ControlPoint cp = i.next();
			// Only the first point matching both the rounded position and the exact type is
			// removed.
			if (cp.getPosition() == position && cp.type == type) {
				remove = cp;
				break;
			}
		}
		if (remove != null)
			points.remove(remove);
	}
}
