/*
 * Transfer function whose grayscale mapping is delegated to a GrayScaleTransformationSequence,
 * with a table size of 2^bitsStored entries. Copies build a new sequence from the source's
 * sequence. getRGB shares color tables through ColorTablePool while the function is unlocked and
 * the sequence has no LUTs.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.dordarex.base.data.IImageInformation;

import org.dcm4che3.data.Attributes;

/**
 * Transfer function that stores a GrayScaleTransformationSequence.
 *
 */
public class WindowTransferFunction extends TransferFunction {

	protected GrayScaleTransformationSequence gsts;

	public WindowTransferFunction() {
	}

	public WindowTransferFunction(ILUTContainer lutc, IImageInformation ii, boolean inverse, boolean signed, IHistogramProvider histogram) {
		// Example: 12 stored bits give a table of 1 << 12 = 4096 entries.
		super(1 << ii.getBitsStored());
		gsts = new GrayScaleTransformationSequence(lutc, ii.getHighBit(), inverse, signed, ii, histogram);
		inverted = gsts.isInvertPostVOI();
	}

	public WindowTransferFunction(ILUTContainer lutc, int highbit, int storedbits, boolean inverse, boolean signed) {
		super(1 << storedbits);
		gsts = new GrayScaleTransformationSequence(lutc, highbit, inverse, signed);
		inverted = gsts.isInvertPostVOI();
	}

	public WindowTransferFunction(IImageInformation ii) {
		this(ii, ii.getHighBit(), ii.getBitsStored(), ii.isInverse(), ii.isSigned());
	}

	public WindowTransferFunction(WindowTransferFunction tf) {
		super(tf);
		// A source without a sequence leaves this copy's sequence null.
		if (tf.gsts != null) {
			gsts = new GrayScaleTransformationSequence(tf.gsts);
			inverted = gsts.isInvertPostVOI();
		}
	}

	/** Creates a new WindowTransferFunction with a table size of grays. */
	public WindowTransferFunction(int grays) {
		super(grays);
		// The sequence stays null here, so methods that use it without a null check need setGSTS
		// first.
		recalc();
	}

	@Override
	public int getUpdateID() {
		// Without a sequence the update id stays at 1.
		return gsts != null ? gsts.getContentID() : 1;
	}

	@Override
	public void recalc() {
		modified = false;
	}

	public WindowDef getWindowDef() {
		return gsts.getWindowDef();
	}

	@Override
	public int getOffset(boolean inv) {
		return gsts == null ? 0 : gsts.getOffset();
	}

	@Override
	public boolean isRawDataInverted() {
		if (gsts != null) {
			return gsts.isMono1();
		}
		return false;
	}

	@Override
	public int[] getRGB(boolean invert) {
		// The pooled table is keyed by data center, data width, inversion, table size and offset;
		// on a hit it is returned and the field cleared, so later calls never write into the
		// shared array.
		if (!lock && !gsts.hasLUTs()) {
			rgb = ColorTablePool.getColorTable(gsts.getWindowDef().getDataCenter(),
					gsts.getWindowDef().getDataWidth(), gsts.getInversion(),
					grays, gsts.getOffset());
			if (rgb != null) {
				int[] ret = rgb;
				rgb = null;
				return ret;
			}
		}
		if (rgb == null) {
			rgb = new int[grays];
		}

		// The working array passed in has length grays and is filled by the sequence's mapping.
		rgb = gsts.getRGBMapping(rgb);

		if (!lock && !gsts.hasLUTs()) {
			// The freshly computed table is stored under the same keys plus the rescale intercept
			// and slope, then detached from this instance like a pooled hit.
			ColorTablePool.setColorTable(gsts.getWindowDef().getDataCenter(),
					gsts.getWindowDef().getDataWidth(), gsts.getInversion(),
					grays, gsts.getOffset(),
					gsts.getRsDef().getIntercept(), gsts.getRsDef().getSlope(),
					rgb);
			int[] ret = rgb;
			rgb = null;
			return ret;
		}
		return rgb;
	}

	public void setWindow(WindowDef w) {
		gsts.setWindow(w);
	}

	public GrayScaleTransformationSequence getGSTS() {
		return gsts;
	}

	public void setGSTS(GrayScaleTransformationSequence gs) {
		// Dropping rgb makes the next getRGB allocate a new buffer for the new sequence.
		rgb = null;
		gsts = gs;
	}

	public WindowTransferFunction getClone() {
		WindowTransferFunction tf = new WindowTransferFunction();
		tf.set(this);
		return tf;
	}

	public void set(WindowTransferFunction tf) {
		super.set(tf);
		if (tf.gsts != null) {
			gsts = new GrayScaleTransformationSequence(tf.gsts);
		}
	}

	@Override
	public void storeTo(Attributes dataset) {
		if (gsts != null) {
			gsts.storeTo(dataset);
		}
	}

	public boolean useNearestNeighbourInterpolation() {
		return gsts != null && gsts.useNearestNeighbourInterpolation();
	}

}
