/*
 * Builds one LUT from a colour part (ColorFunction) and an alpha part (a LutFunction of type 8).
 * At each position it ORs the colour entry with the alpha entry. Handle calls are routed by type:
 * 8 goes to the alpha part and 7 to the colour part. The applied and flipped flags reach only the
 * colour part.
 */
package com.dordarex.jvision.tf.function;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class ColorOpacityFunction extends TransferFunction implements Serializable {
	private LutFunction alpha;
	private ColorFunction color;

	public ColorOpacityFunction() {
		super("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ColorOpacityFunction(final int center, final int width, final int[][] colorLut, final int[][] alphaLut, final String unit, final String description) {
		super(unit, description);

		// If only one of the two LUTs is given, the other part is seeded from its x span. Center
		// is the midpoint of the first and last x values, and width is their difference: x values
		// 100..300 give center 200 and width 200. If both or neither are given, the passed center
		// and width are used.
		int center2 = center;
		int width2 = width;
		if (colorLut != null && alphaLut == null) {
			center2 = (colorLut[0][0] + colorLut[0][colorLut[0].length - 1]) >> 1;
			width2 = colorLut[0][colorLut[0].length - 1] - colorLut[0][0];
		} else if (colorLut == null && alphaLut != null) {
			center2 = (alphaLut[0][0] + alphaLut[0][alphaLut[0].length - 1]) >> 1;
			width2 = alphaLut[0][alphaLut[0].length - 1] - alphaLut[0][0];
		}

		if (colorLut != null)
			this.color = new ColorFunction(colorLut, unit, description);
		else this.color = new ColorFunction(center2, width2, unit, description);
		if (alphaLut != null)
			this.alpha = new LutFunction(alphaLut, unit, 8, description);
		else this.alpha = new LutFunction(center2, width2, unit, 8, description);
		// The result is discarded; the call is made so that offset is set from the two parts.
		recalcLut();
	}

	public ColorOpacityFunction(final int center, final int width, final String unit, final String description) {
		super(unit, description);
		this.color = new ColorFunction(center, width, unit, description);
		this.alpha = new LutFunction(center, width, unit, 8, description);
		recalcLut();
	}

	public ColorOpacityFunction(final String unit, final String description) {
		super(unit, description);
		this.color = new ColorFunction(unit, description);
		this.alpha = new LutFunction(unit, 8, description);
	}

	protected ColorOpacityFunction cloneImpl() {
		// Inverted and flipped are copied explicitly onto the copy, whose parts are replaced by
		// clones.
		ColorOpacityFunction cloneFunction = new ColorOpacityFunction(unit, description);
		cloneFunction.alpha = (LutFunction) this.alpha.clone();
		cloneFunction.color = (ColorFunction) this.color.clone();
		cloneFunction.setInverted(isInverted());
		cloneFunction.setFlipped(isFlipped());
		return cloneFunction;
	}

	public int[] recalcLut() {
		int c[] = this.color.getArgbLut();
		int a[] = this.alpha.getArgbLut();
		int co = this.color.getOffset();
		int ao = this.alpha.getOffset();
		// Both LUTs are aligned on one axis starting at the smaller offset. Outside its own span,
		// each LUT repeats its first or last entry. Example: colour offset 0 with length 100 and
		// alpha offset 50 with length 100 give offset 0 and range 150. Index 20 uses a[0] and
		// index 120 uses c[99].
		offset = Math.min(co, ao);
		int range = Math.max(c.length + co - offset, a.length + ao - offset);

		int[] argbLut = createLUTArray(range);
		for (int i = 0, index = offset; i < range; i++, index++) {
			int cv = 0;
			int av = 0;

			if (index - co >= c.length) {
				cv = c[c.length - 1];
			} else if (index < co) {
				cv = c[0];
			} else {
				cv = c[index - co];
			}
			if (index - ao >= a.length) {
				av = a[a.length - 1];
			} else if (index < ao) {
				av = a[0];
			} else {
				av = a[index - ao];
			}
			argbLut[i] = av | cv;
		}
		// Any array entries beyond range repeat the last computed value.
		for (int i = range; i < argbLut.length; i++)
			argbLut[i] = argbLut[range - 1];
		return argbLut;
	}

	public Collection<ControlHandle> getHandles(final int type) {
		Collection<ControlHandle> c = new Vector<ControlHandle>();
		// Bits are tested here, so a type of 15 collects handles from both parts.
		if ((type & 8) != 0)
			c.addAll(this.alpha.getHandles(type));
		if ((type & 7) != 0)
			c.addAll(this.color.getHandles(type));
		return c;
	}

	public void addHandle(final int position, final int value, final int type) {
		// Only the exact types 8 and 7 are routed; any other value, such as 4 alone, changes
		// nothing.
		if (type == 8)
			this.alpha.addHandle(position, value, type);
		else if (type == 7)
			this.color.addHandle(position, value, type);
	}

	public void removeHandle(final int position, final int type) {
		if (type == 8)
			this.alpha.removeHandle(position, type);
		else if (type == 7)
			this.color.removeHandle(position, type);
	}

	public void setApplied(final boolean apply) {
		super.setApplied(apply);
		this.color.setApplied(apply);
	}

	public void setFlipped(final boolean flip) {
		super.setFlipped(flip);
		this.color.setFlipped(flip);
	}
}
