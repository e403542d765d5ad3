package com.dordarex.jvision.image;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.impaxee.gsts.ILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.dordarex.base.data.IImageInformation;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Window center and width in logical units together with the rescale or modality LUT mapping
 * between stored data values and logical values.
 */
public class WindowDef implements IWindowSettings, IValueMapping, Serializable {

	private static final String HU = "HU";
	private static final String SI = "SI";
	private static final String COUNTS_PER_SEC = "counts/s";
	public static final DecimalFormat defaultOutputFormat = new DecimalFormat("#");
	private static final DecimalFormat smallValueOutputFormat = new DecimalFormat("#.#");
	private static final DecimalFormat tinyValueOutputFormat = new DecimalFormat("#.#####");

	private int grays; // Number of gray values
	private double center; // Window center
	private double width; // Window width
	private double slope; // rescale slope
	private double intercept; // rescale intercept
	private boolean signed; // Images with signed gray values have their centers at 0.
	private int offset; // Centre point used in translating signed values
	private ILUT MLUT;

	private String unit = "";
	private boolean useTinyValueOutputFormat = false;

	@Override
	public boolean isSigned() {
		return signed;
	}

	/**
	 * Creates default values for <code>grays</code> <code>center</code>
	 * <code>width</code> <code>slope</code> <code>intercept</code> and <code>offset</code>.
	 * 
	 * @param signed
	 *            sign
	 * @param highBit
	 *            high bit
	 */
	public WindowDef(boolean signed, int highBit) {
		slope = 1;
		intercept = 0;
		center = 0;
		width = 0;
		// Gray count is 2^(highBit+1); for example, highBit 11 gives 4096.
		grays = 2 << highBit;
		this.signed = signed;

		if (signed)
			offset = 1 << highBit;
	}

	/**
	 * Compute center and width based on number of gray values and <code>signed</code>.
	 */
	public final void computeWindow() {
		if (signed) {
			center = dataToLogical(0.);
		} else {
			// For unsigned data the default center lies just below the mapped middle gray; for
			// example, 4096 grays with slope 1 and intercept 0 give 2047.
			center = dataToLogical(grays / 2) - 1;
		}
		width = grays - 1;
	}

	/**
	 * see other ctor for description.
	 * 
	 * @param ii
	 *            calls <code> WindowDef(ii, ii.getHighBit(), ii.isSigned()</code>
	 */
	public WindowDef(IImageInformation ii) {
		this(ii, ii.getHighBit(), ii.isSigned());
	}

	/**
	 * Creates default values for <code>grays</code> <code>center</code> <code>width</code> <code>slope</code> <code>intercept</code> and <code>offset</code> and
	 * calls ctor <code>WindowDef(bool, int)</code>.
	 * 
	 * @param lutc
	 * @param highbit
	 * @param isSigned
	 */
	public WindowDef(ILUTContainer lutc, int highbit, boolean isSigned) {
		this(isSigned, highbit);

		if (lutc.getModalityLUT() != null && lutc.getModalityLUT().hasSlopeIntercept()) {
			slope = lutc.getModalityLUT().getRescaleSlope();
			intercept = lutc.getModalityLUT().getRescaleIntercept();
		} else {
			slope = 1.;
			intercept = 0.;
		}

		IVOILUT vLUT = lutc.getVOILUT();
		if (vLUT == null || !vLUT.hasWindow()) {
			computeWindow();
		} else {
			// read window center and width from the VOI LUT
			center = vLUT.getWindowCenter();
			width = vLUT.getWindowWidth();
		}
	}

	/**
	 * Copy ctor.
	 * 
	 * @param wd
	 *            copy constructor
	 */
	public WindowDef(WindowDef wd) {
		grays = wd.grays;
		center = wd.center;
		width = wd.width;

		slope = wd.slope;
		intercept = wd.intercept;
		unit = wd.unit;

		MLUT = wd.MLUT;
		signed = wd.signed;
		offset = wd.offset;
		unit = wd.unit;
	}

	/**
	 * Ctor without modality LUT.
	 * 
	 * @param gr
	 *            gray values
	 * @param c
	 *            center
	 * @param w
	 *            width
	 */
	WindowDef(int gr, double c, double w) {
		grays = gr;
		// c and w are fractions of the gray range; for example, gr 256 with c 0.5 gives center
		// 128.
		center = c * gr;
		width = w * gr;

		slope = 1.;
		intercept = 0.;
		signed = false;
		offset = 0;
	}

	/**
	 * Ctor with modality LUT
	 * 
	 * @param gr
	 *            gray values
	 * @param c
	 *            center
	 * @param w
	 *            width
	 * @param sl
	 *            slope
	 * @param ic
	 *            intercept
	 */
	public WindowDef(int gr, double c, double w, double sl, double ic) {
		grays = gr;
		// A zero slope is replaced by 1 so logicalToData never divides by zero.
		if (sl == 0) {
			sl = 1;
		}

		slope = sl;
		intercept = ic;
		setCenter(c);
		setWidth(w);
	}

	public void setMLUT(ILUT mlut) {
		MLUT = mlut;
	}

	public ILUT getMLUT() {
		return MLUT;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String s) {
		unit = s;
	}

	@Override
	public int getGrays() {
		return grays;
	}

	@Override
	public int getDataWidth() {
		// Window ends are mapped separately and subtracted, so the result is correct even with a
		// negative slope.
		return (int) Math.abs(logicalToData(center + width / 2.0) - logicalToData(center - width / 2.0));
	}

	@Override
	public int getDataCenter() {
		return (int) logicalToData(center);
	}

	@Override
	public double getCenter() {
		return center;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getNormalizedCenter() {
		if (MLUT != null) {
			// With a modality LUT the center is normalized to the LUT index range, 2^bitsOfIndex.
			return logicalToData(center) / (1 << MLUT.getBitsOfIndex());
		} else if (isSigned()) {
			// For signed data, 0 maps to 0.5, so the signed range normalizes to 0 to 1.
			return logicalToData(center) / grays + 0.5;
		} else {
			return logicalToData(center) / (double) grays;
		}
	}

	@Override
	public double getNormalizedWidth() {
		if (MLUT != null) {
			return logicalToData(width) / (1 << MLUT.getBitsOfIndex());
		} else {
			// Uses the distance between 0 and width, so the intercept cancels and the result is
			// positive even with a negative slope.
			return Math.abs(logicalToData(0) - logicalToData(width)) / grays;
		}
	}

	public void setCenter(double c) {
		center = c;
	}

	public void setWidth(double w) {
		width = w;
	}

	public void setNormalizedCenter(double c) {
		if (MLUT != null) {
			center = dataToLogicalNoLut(c * (1 << MLUT.getBitsOfIndex()));
		} else if (isSigned()) {
			center = dataToLogicalNoLut((c - 0.5) * grays);
		} else {
			center = dataToLogicalNoLut(c * grays);
		}
	}

	public void setNormalizedWidth(double w) {
		if (MLUT != null) {
			width = Math.abs(dataToLogicalNoLut(w * (1 << MLUT.getBitsOfIndex())) -
				dataToLogicalNoLut(0));
		} else {
			width = Math.abs(dataToLogicalNoLut(w * grays) - dataToLogicalNoLut(0));
		}
	}

	public void setCW(IWindowSettings w) {
		setCenter(w.getCenter());
		setWidth(w.getWidth());
	}

	public void setDataCenter(double c) {
		center = dataToLogicalNoLut(c);
	}

	public void setDataWidth(double w) {
		// The offset is subtracted before dataToLogical adds it back, so with a modality LUT the
		// width is measured from the LUT's first entry.
		width = Math.abs(dataToLogical(0 - offset) - dataToLogical(Math.abs(w) - offset));
	}

	public void setIntercept(double i) {
		intercept = i;
	}

	@Override
	public double getIntercept() {
		return intercept;
	}

	public void setSlope(double i) {
		slope = i;
	}

	@Override
	public double getSlope() {
		return slope;
	}

	@Override
	public double applyMapping(int originalValue) {
		return dataToLogical(originalValue);
	}

	@Override
	public double dataToLogical(double v) {
		if (MLUT == null) {
			return v * slope + intercept;
		} else {
			// The index is shifted by the offset and clamped to the table bounds, so values
			// outside the table take the first or last entry.
			v += offset;
			if (v >= MLUT.getData().length)
				v = MLUT.getData().length - 1;
			if (v < 0)
				v = 0;
			// Entries are read as unsigned 16-bit values.
			return MLUT.getData()[(int) v] & 0xffff;
		}
	}

    /** use dataToLogical instead */
    @Deprecated
    public double dataToLogicalWithoutIntercept(double v) {
        if(MLUT == null) {
            return v * slope;
        } else {
            throw new UnsupportedOperationException("MLUT is present");
        }
    }

	@Override
	public double dataToLogicalNoLut(double v) {
		if (MLUT == null) {
			return v * slope + intercept;
		} else {
			// Scales from index bits to stored bits; for example, 12 bits stored and 8 bits of
			// index multiply by 16.
			return v * (1 << (MLUT.getBitsStored() - MLUT.getBitsOfIndex()));
		}
	}

	@Override
	public double logicalToData(double v) {
		if (MLUT == null) {
			return (v - intercept) / slope;
		} else {
			// The inverse of dataToLogicalNoLut: it truncates to an int, then shifts right by the
			// same number of bits.
			return ((int) v) >> (MLUT.getBitsStored() - MLUT.getBitsOfIndex());
		}
	}

	@Override
	public Integer getFirstValueMapped() {
		return null;
	}

	@Override
	public Integer getLastValueMapped() {
		return null;
	}

	/**
	 * @return a text describing this window
	 */
	@Override
	public String toString() {
		return "window: " + center + "/" + width + " sl/ic:" + slope + "/" + intercept;
	}

	@Override
	public boolean isMonotonic() {
		return MLUT == null || MLUT.isMonotoneous();
	}

	/**
	 * Format a logical pixel value as a string. Exclude parentheses (and similar) from the string. Called for values A and B used for "Window A/B".
	 * 
	 * @return never <code>null</code>
	 */
	@Override
	public String formatValue(double value) {
		if (Double.isNaN(value))
			return "NA";
		return formatWindowValue(value);
	}

	String formatWindowValue(double value) {
		final DecimalFormat format;
		// The tiny format is forced by the counts/s and 1/cm PET units, whatever the size of the
		// value.
		if (useTinyValueOutputFormat) {
			format = tinyValueOutputFormat;
		} else if (-10 < value && value < 10) {
			format = smallValueOutputFormat;
		} else {
			format = defaultOutputFormat;
		}
		return format.format(value);
	}

	public void setUnitFromModality(IImageInformation imageInformation) {
		if (hasHounsfieldUnits(imageInformation)) {
			setUnit(HU);
		} else if ("PT".equalsIgnoreCase(imageInformation.getModality())) {
			// (0054,1001) Units
			String units = imageInformation.resolveString(5509121);
			if ("CNTS".equalsIgnoreCase(units)) {
				setUnit("counts");
			} else if ("CM2".equalsIgnoreCase(units)) {
				setUnit("cm" + (char) 178);
			} else if ("PCNT".equalsIgnoreCase(units)) {
				setUnit("%");
			} else if ("CPS".equalsIgnoreCase(units)) {
				setUnit(COUNTS_PER_SEC);
				useTinyValueOutputFormat = true;
			} else if ("BQML".equalsIgnoreCase(units)) {
				setUnit("Bq/ml");
			} else if ("MGMINML".equalsIgnoreCase(units)) {
				setUnit("mg/min/ml");
			} else if ("UMOLMINML".equalsIgnoreCase(units)) {
				setUnit((char) 181 + "mol/min/ml");
			} else if ("MLMING".equalsIgnoreCase(units)) {
				setUnit("ml/min/g");
			} else if ("MLG".equalsIgnoreCase(units)) {
				setUnit("ml/g");
			} else if ("1CM".equalsIgnoreCase(units)) {
				setUnit("1/cm");
				useTinyValueOutputFormat = true;
			} else if ("UMOLML".equalsIgnoreCase(units)) {
				setUnit((char) 181 + "mol/ml");
			} else if ("PROPCNTS".equalsIgnoreCase(units)) {
				setUnit("prop. counts");
			} else if ("PROPCPS".equalsIgnoreCase(units)) {
				setUnit("prop. counts/s");
			} else if ("MLMINML".equalsIgnoreCase(units)) {
				setUnit("ml/min/ml");
			} else if ("MLML".equalsIgnoreCase(units)) {
				setUnit("ml/ml");
			} else if ("GML".equalsIgnoreCase(units)) {
				setUnit("g/ml");
			} else if ("STDDEV".equalsIgnoreCase(units)) {
				setUnit("std dev");
			} else {
				setUnit("");
			}
		} else {
			setUnit(SI);
		}
	}

	/**
	 * check if the string HU should be displayed instead of SI
	 * 
	 * @param imageInformation
	 * @return true if the provided data set should be displayed with Hounsfield Units.
	 */
	public static boolean hasHounsfieldUnits(IImageInformation imageInformation) {
		boolean isCTClass = imageInformation.getImageClass() == IImageInformation.ImageClass.CT;
		boolean isCTMod = "CT".equalsIgnoreCase(imageInformation.getModality());
		boolean isOriginal = imageInformation.getImageType().contains(ImageType.ORIGINAL);
		// HU is used only for original CT-class images of modality CT that are not localizers.
		return isCTClass && isCTMod && isOriginal && !imageInformation.isLocalizer();
	}

}
