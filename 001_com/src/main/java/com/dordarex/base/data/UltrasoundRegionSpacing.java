/*
 * Turns each item of the DICOM Sequence of Ultrasound Regions into a region with pixel bounds, a
 * physical unit and a pixel size, read through IImageRegionSpacing. create keeps only regions
 * whose unit is length and whose pixel sizes are non-zero. Regions whose first RegionFlags bit is
 * clear come before those with it set. isInBounds tests a single point, or every point of a
 * PointSequence, against a region's bounds.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.overlay.PointSequence;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Class for Ultrasound Regions with a length physical unit.
 */
class UltrasoundRegionSpacing implements IImageRegionSpacing {

	/**
	 * Pixel sizes strictly between -1e-5 and 1e-5 count as zero and make a region invalid.
	 */
	private static final double EPSILON = 1E-5;

	/**
	 * Codes follow the DICOM physical unit codes, and conversionFactor scales stored deltas into
	 * the listed unit: LENGTH turns a delta of 0.02 into 0.2 mm.
	 */
	private enum Unit {

		///// @formatter:off 
		NONE         (0, ""),
		PERCENTAGE   (1, "%"),
		DECIBEL      (2, "dB"),
		LENGTH       (3, "mm", 10),
		DURATION     (4, "s"),
		FREQUENCY    (5, "Hz"),
		DECIBEL_PER_SECOND(6, "dB/s"),
		VELOCITY     (7, "mm/s", 10),
		AREA         (8, "mm2", 100),
		ACCELERATION (9, "mm2/s", 100),
		VOLUME       (10, "mm3", 1000),
		FLOW         (11, "mm3/s", 1000),
		DEGREE       (12, "°"),
		;
		//@formatter:on 

		final int code;

		final String stringRepresentation;

		final double conversionFactor;

		Unit(int i, String string)
		{
			this(i, string, 1.0);
		}

		Unit(int i, String string, double conversionFactor)
		{
			code = i;
			stringRepresentation = string;
			this.conversionFactor = conversionFactor;
		}

		/**
		 * Linear search that returns null for an unknown code.
		 */
		static Unit getUnitByCode(int code)
		{
			for (Unit unit : values())
			{
				if (unit.code == code)
				{
					return unit;
				}
			}
			return null;
		}

	}

	private final static ALogger log = ALogger.getLogger(UltrasoundRegionSpacing.class);

	// Bounds of the US region
	private final Rectangle bounds;

	private final Unit unit;

	// Pixel size in x/y axis
	private final double pixelSizeX;

	private final double pixelSizeY;

	/**
	 * Width is x1 - x0, and Rectangle.contains excludes the right and bottom edges: with x0=10 and
	 * x1=100, x=100 lies outside.
	 */
	private UltrasoundRegionSpacing(Attributes dcm) throws IllegalArgumentException {
		int x0 = dcm.getInt(Tag.RegionLocationMinX0, 0);
		int y0 = dcm.getInt(Tag.RegionLocationMinY0, 0);
		int x1 = dcm.getInt(Tag.RegionLocationMaxX1, 0);
		int y1 = dcm.getInt(Tag.RegionLocationMaxY1, 0);
		bounds = new Rectangle(x0, y0, x1 - x0, y1 - y0);

		// Both axes must share one code, and a missing code reads as 0, which is NONE.
		int unitCode = dcm.getInt(Tag.PhysicalUnitsXDirection, 0);
		if (unitCode != dcm.getInt(Tag.PhysicalUnitsYDirection, 0)) {
			throw new IllegalArgumentException("Physical units in X and Y direction do not match.");
		}
		unit = Unit.getUnitByCode(unitCode);
		if (unit == null) {
			throw new IllegalArgumentException("Unsupported physical unit: " + unitCode);
		}

		// A missing delta gives 0, which isValid later rejects.
		pixelSizeX = unit.conversionFactor * dcm.getDouble(Tag.PhysicalDeltaX, 0.0);
		pixelSizeY = unit.conversionFactor * dcm.getDouble(Tag.PhysicalDeltaY, 0.0);
	}

	/**
	 * Returns null for a null dataset, a missing sequence, or when no region survives; an item
	 * that throws is logged and skipped without stopping the rest.
	 */
	static List<UltrasoundRegionSpacing> create(Attributes dcm) {
		if (dcm == null || !dcm.contains(Tag.SequenceOfUltrasoundRegions)) {
			return null;
		}
		Sequence el = dcm.getSequence(Tag.SequenceOfUltrasoundRegions);
		if (el == null) {
			return null;
		}
		int itemCount = el.size();
		List<UltrasoundRegionSpacing> highPriority = new ArrayList<>(itemCount);
		List<UltrasoundRegionSpacing> lowPriority = new ArrayList<>(itemCount);

		for (int index = 0; index < itemCount; index++) {
			try {
				addUltrasoundRegion(highPriority, lowPriority, el.get(index));
			}
			catch (Exception e) {
				log.warn("Parsing US region failed.", e);
			}
		}

		List<UltrasoundRegionSpacing> result = new ArrayList<>(itemCount);
		result.addAll(highPriority);
		result.addAll(lowPriority);

		if (result.isEmpty()) {
			result = null;
		}

		return result;
	}

	private static void addUltrasoundRegion(List<UltrasoundRegionSpacing> highPriority,
			List<UltrasoundRegionSpacing> lowPriority, Attributes item) {
		// Non-length regions are skipped before construction, so the constructor only sees length
		// items.
		if (item.getInt(Tag.PhysicalUnitsXDirection, 0) != Unit.LENGTH.code) // TODO: Remove this check if also other units
																																					// should be displayed
		{
			return;
		}

		UltrasoundRegionSpacing region = new UltrasoundRegionSpacing(item);
		if (!region.isValid()) {
			log.debug("Skipping invalid US region: " + region);
			return;
		}

		// Bit 0 of RegionFlags clear puts the region in the first group.
		boolean isHighPriority = (item.getInt(Tag.RegionFlags, 0) & 0x0001) == 0;
		if (isHighPriority) {
			highPriority.add(region);
		}
		else {
			lowPriority.add(region);
		}
	}

	@Override
	public double getDataPixelSizeX() {
		return pixelSizeX;
	}

	@Override
	public double getDataPixelSizeY() {
		return pixelSizeY;
	}

	@Override
	public String getUnit() {
		return unit.stringRepresentation;
	}

	/**
	 * An empty sequence counts as in bounds.
	 */
	boolean isInBounds(PointSequence points) {
		double[] x = points.getXCoordinates();
		double[] y = points.getYCoordinates();
		for (int index = 0; index < points.getPointCount(); index++) {
			if (!isInBounds(x[index], y[index])) {
				return false;
			}
		}
		return true;
	}

	boolean isInBounds(double x, double y) {
		return bounds.contains(x, y);
	}

	private boolean isValid() {
		return isValid(pixelSizeX) && isValid(pixelSizeY);
	}

	private static boolean isValid(double value) {
		return !Double.isNaN(value) && !isAlmostZero(value);
	}

	private static boolean isAlmostZero(double value) {
		return -EPSILON < value && value < EPSILON;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(pixelSizeX);
		str.append(" x ");
		str.append(pixelSizeY);
		str.append(' ');
		str.append(getUnit());
		str.append(" for ");
		str.append(bounds);
		return str.toString();
	}
}
