/*
 * Builds a packed RGB LUT from three LutFunctions of types 4, 2 and 1, one per channel, and ORs
 * their entries at each position. Handle operations fan out to every channel whose bit is set in
 * the type. When the function is not applied, recalcLut ignores the channel values and writes a
 * grey ramp over the colour handles' span. The applied and flipped flags are pushed down to all
 * three channels.
 */
package com.dordarex.jvision.tf.function;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class RgbFunction extends TransferFunction implements Serializable {
	private LutFunction red;
	private LutFunction green;
	private LutFunction blue;

	public RgbFunction() {
		super("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Erzeugt eine Color Function aus den übergebenen Stützpunkten. */
	public RgbFunction(final int[][] lut, final String unit, final String description) {
		super(unit, description);
		// All three channels get the same lut; each LutFunction extracts its own byte from lut[1]
		// using its shift.
		red = new LutFunction(lut, unit, 4, description);
		green = new LutFunction(lut, unit, 2, description);
		blue = new LutFunction(lut, unit, 1, description);
		recalcLut();
	}

	/** Erzeugt eine Color Function mit Initialwerten. */
	public RgbFunction(final int center, final int width, final String unit, final String description) {
		super(unit, description);
		red = new LutFunction(center, width, unit, 4, description);
		green = new LutFunction(center, width, unit, 2, description);
		blue = new LutFunction(center, width, unit, 1, description);
		recalcLut();
	}

	/** Erzeugt eine leere Color Function.
	 * Ein oder mehrere Handles müssen spefiziert werden, um eine
	 * Lut zu erzeugen. */
	public RgbFunction(final String unit, final String description) {
		super(unit, description);
		red = new LutFunction(unit, 4, description);
		green = new LutFunction(unit, 2, description);
		blue = new LutFunction(unit, 1, description);
		recalcLut();
	}

	protected RgbFunction cloneImpl() {
		RgbFunction cloneFunction = new RgbFunction(unit, description);
		cloneFunction.red = (LutFunction) red.clone();
		cloneFunction.green = (LutFunction) green.clone();
		cloneFunction.blue = (LutFunction) blue.clone();
		return cloneFunction;
	}

	public int[] recalcLut() {
		int r[] = red.getArgbLut();
		int g[] = green.getArgbLut();
		int b[] = blue.getArgbLut();
		int ro = red.getOffset();
		int go = green.getOffset();
		int bo = blue.getOffset();
		// The channels are aligned on the smallest offset, and each repeats its first or last
		// entry outside its own span. Example: red offset 10 with length 50, and green and blue
		// offset 0 with length 40, give offset 0 and range 60. Index 5 takes r[0], and index 50
		// takes g[39] and b[39].
		offset = Math.min(ro, Math.min(go, bo));
		int range = Math.max(r.length + ro - offset, Math.max(g.length + go - offset, b.length + bo - offset));

		int[] argbLut = createLUTArray(range);
		if (isApplied()) {
			for (int i = 0, index = offset; i < range; i++, index++) {
				int rv = 0;
				int gv = 0;
				int bv = 0;

				if (index - ro >= r.length) {
					rv = r[r.length - 1];
				} else if (index < ro) {
					rv = r[0];
				} else {
					rv = r[index - ro];
				}
				if (index - go >= g.length) {
					gv = g[g.length - 1];
				} else if (index < go) {
					gv = g[0];
				} else {
					gv = g[index - go];
				}
				if (index - bo >= b.length) {
					bv = b[b.length - 1];
				} else if (index < bo) {
					bv = b[0];
				} else {
					bv = b[index - bo];
				}
				argbLut[i] = rv | gv | bv;
			}
		} else {
			// The grey ramp goes from 0 to 255 over max - min entries, rounded by adding 0.5. Min
			// 0 and max 256 give a step of 1.0, so entry i is i in each channel. If valueRange is
			// 0, the ramp is empty and the fill below copies entry 0.
			int min = getMinPosition(7);
			int max = getMaxPosition(7);
			final int valueRange = max - min;
			double v = 0.0;
			double step = 255.0 / (valueRange - 1);
			for (int i = 0; i < valueRange; i++) {
				int vi = (int) ((v) + 0.5);
				argbLut[i] = (vi << 16) | (vi << 8) | vi;
				v += step;
			}
			for (int i = valueRange; i < range; i++)
				argbLut[i] = argbLut[Math.max(valueRange - 1, 0)];
		}
		// Any array entries beyond range repeat the last computed value.
		for (int i = range; i < argbLut.length; i++)
			argbLut[i] = argbLut[range - 1];
		return argbLut;
	}

	/**
	 * Each channel is asked only for its own bit, so handles come back one per channel and
	 * unmerged; ColorFunction merges them by position.
	 */
	@Override
	public Collection<ControlHandle> getHandles(final int type) {
		Collection<ControlHandle> c = new Vector<ControlHandle>();

		if ((type & 4) != 0)
			c.addAll(red.getHandles(4));
		if ((type & 2) != 0)
			c.addAll(green.getHandles(2));
		if ((type & 1) != 0)
			c.addAll(blue.getHandles(1));

		return c;
	}

	@Override
	public void addHandle(final int position, final int value, final int type) {
		// The value is packed. Each selected channel stores its own byte as 0..255, so type 7 adds
		// one point to each channel at the same position.
		if ((type & 4) != 0)
			this.red.addHandle(position, (value >>> SHIFTS[4]) & 0xFF, 4);
		if ((type & 2) != 0)
			this.green.addHandle(position, (value >>> SHIFTS[2]) & 0xFF, 2);
		if ((type & 1) != 0)
			this.blue.addHandle(position, (value >>> SHIFTS[1]) & 0xFF, 1);
	}

	@Override
	public void removeHandle(final int position, final int type) {
		if ((type & 4) != 0)
			this.red.removeHandle(position, 4);
		if ((type & 2) != 0)
			this.green.removeHandle(position, 2);
		if ((type & 1) != 0)
			this.blue.removeHandle(position, 1);
	}

	/**
	 * Each channel keeps its own copy of the flag, alongside this object's.
	 */
	@Override
	public void setApplied(final boolean apply) {
		super.setApplied(apply);

		this.red.setApplied(apply);
		this.green.setApplied(apply);
		this.blue.setApplied(apply);
	}

	@Override
	public void setFlipped(final boolean flip) {
		// Each channel's recalcLut reads its own flipped state, so the flag must reach all three
		// for the mirrored curve to appear.
		super.setFlipped(flip);

		this.red.setFlipped(flip);
		this.green.setFlipped(flip);
		this.blue.setFlipped(flip);
	}
}
