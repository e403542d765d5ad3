/*
 * Holds one DICOM curve from a 50xx repeating group. The dataset constructor, reached through
 * create, reads every curve attribute at the group's offset into typed fields, and toDataset
 * writes them back at the offset currently held in group. The offset is added to each base Tag
 * constant after being shifted into the group half of the tag. Changing group with setGroup
 * therefore moves where the same values are written.
 */
package com.renvorio.pacs.listtext.dicomobject.module.curve;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class Curve extends AbstractDatasetSource {

	/**
	 * Even offset of the repeating group added to the 0x5000 group number: 0 means group 5000 and
	 * 2 means group 5002.
	 */
	private int group;

	/**
	 * Leaves the group at 0 and every curve field null.
	 */
	public Curve() {
	}

	private Curve(Attributes ds, int g) {
		// Shifting by 16 bits moves the offset into the group half of a tag: for g = 2 the offset
		// is 0x20000, so CurveData 0x50003000 is read as 0x50023000.
		int groupTag = (g << 16);
		group = g;
		curveDimensions = getInteger(ds, Tag.CurveDimensions + groupTag);
		numberOfPoints = getInteger(ds, Tag.NumberOfPoints + groupTag);
		// TypeOfData.get returns null for a code it does not match, such as lower-case "tac",
		// which leaves typeOfData null.
		typeOfData = TypeOfData.get(getString(ds, Tag.TypeOfData + groupTag));
		dataValueRepresentation = getInteger(ds, Tag.DataValueRepresentation + groupTag);

		// A failure to read the bulk data is logged and leaves curveData null, while the remaining
		// attributes are still read.
		try {
			curveData = ds.getBytes(Tag.CurveData + groupTag);
		} catch (IOException e) {
			ALogger.getLogger(Curve.class).error("Could not handle Bulk data", e);
		}
		curveDescription = getString(ds, Tag.CurveDescription + groupTag);

		axisUnits = getStrings(ds, Tag.AxisUnits + groupTag);
		axisLabels = getStrings(ds, Tag.AxisLabels + groupTag);

		minimumCoordinateValue = getIntegers(ds, Tag.MinimumCoordinateValue + groupTag);
		maximumCoordinateValue = getIntegers(ds, Tag.MaximumCoordinateValue + groupTag);
		curveRange = getStrings(ds, Tag.CurveRange + groupTag);

		curveDataDescriptor = getIntegers(ds, Tag.CurveDataDescriptor + groupTag);
		coordinateStartValue = getIntegers(ds, Tag.CoordinateStartValue + groupTag);
		coordinateStepValue = getIntegers(ds, Tag.CoordinateStepValue + groupTag);

		curveLabel = getString(ds, Tag.CurveLabel + groupTag);
	}

	/**
	 * Creates a curve from the given repeating group, or returns null if the
	 * dataset has no curve data in that group.
	 */
	public static Curve create(Attributes ds, int group) {
		// Only the presence of CurveData decides whether a curve exists in this group; a group
		// holding other curve attributes but no data yields null.
		int groupTag = (group << 16);
		if (ds.contains(Tag.CurveData + groupTag)) {
			return new Curve(ds, group);
		}
		return null;
	}

	public int getGroup() {
		return group;
	}

	/**
	 * Only changes the offset that toDataset writes to and that group lookups match; the values
	 * already read stay as they are.
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * Builds a new dataset and leaves the curve's own state untouched. Each attribute is passed
	 * with its DICOM requirement type (mandatory, optional or conditionally mandatory) at the
	 * current group offset.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		int groupTag = (group << 16);
		set(curveDimensions, ds, Tag.CurveDimensions + groupTag, DatasetAccessor.Type.Mandatory);
		set(numberOfPoints, ds, Tag.NumberOfPoints + groupTag, DatasetAccessor.Type.Mandatory);
		set(typeOfData, ds, Tag.TypeOfData + groupTag, DatasetAccessor.Type.Mandatory);
		set(dataValueRepresentation, ds, Tag.DataValueRepresentation + groupTag, DatasetAccessor.Type.Mandatory);

		set(curveData, ds, Tag.CurveData + groupTag, DatasetAccessor.Type.Mandatory);
		set(curveDescription, ds, Tag.CurveDescription + groupTag, DatasetAccessor.Type.Optional);
		set(axisUnits, ds, Tag.AxisUnits + groupTag, DatasetAccessor.Type.Optional);
		set(axisLabels, ds, Tag.AxisLabels + groupTag, DatasetAccessor.Type.Optional);

		set(minimumCoordinateValue, ds, Tag.MinimumCoordinateValue + groupTag, DatasetAccessor.Type.Optional);
		set(maximumCoordinateValue, ds, Tag.MaximumCoordinateValue + groupTag, DatasetAccessor.Type.Optional);
		set(curveRange, ds, Tag.CurveRange + groupTag, DatasetAccessor.Type.Optional);

		set(curveDataDescriptor, ds, Tag.CurveDataDescriptor + groupTag, DatasetAccessor.Type.ConditionalMandatory);
		set(coordinateStartValue, ds, Tag.CoordinateStartValue + groupTag, DatasetAccessor.Type.ConditionalMandatory);
		set(coordinateStepValue, ds, Tag.CoordinateStepValue + groupTag, DatasetAccessor.Type.ConditionalMandatory);

		set(curveLabel, ds, Tag.CurveLabel + groupTag, DatasetAccessor.Type.Optional);

		return ds;
	}

	@SuppressWarnings("all")
	private Integer curveDimensions;
	@SuppressWarnings("all")
	private Integer numberOfPoints;

	@SuppressWarnings("all")
	private TypeOfData typeOfData;

	@SuppressWarnings("all")
	private Integer dataValueRepresentation;

	/**
	 * Raw bytes of the CurveData element, kept uninterpreted here; under DICOM,
	 * dataValueRepresentation records how they are encoded.
	 */
	@SuppressWarnings("all")
	private byte[] curveData;

	@SuppressWarnings("all")
	private String curveDescription;

	@SuppressWarnings("all")
	private String[] axisUnits;

	@SuppressWarnings("all")
	private String[] axisLabels;

	@SuppressWarnings("all")
	private int[] minimumCoordinateValue;

	@SuppressWarnings("all")
	private int[] maximumCoordinateValue;

	@SuppressWarnings("all")
	private String[] curveRange;

	@SuppressWarnings("all")
	private int[] curveDataDescriptor;

	@SuppressWarnings("all")
	private int[] coordinateStartValue;

	@SuppressWarnings("all")
	private int[] coordinateStepValue;

	@SuppressWarnings("all")
	private String curveLabel;

	public String[] getAxisLabels() {
		return axisLabels;
	}

	public String[] getAxisUnits() {
		return axisUnits;
	}

	public int[] getCoordinateStartValue() {
		return coordinateStartValue;
	}

	public int[] getCoordinateStepValue() {
		return coordinateStepValue;
	}

	public byte[] getCurveData() {
		return curveData;
	}

	public int[] getCurveDataDescriptor() {
		return curveDataDescriptor;
	}

	public String getCurveDescription() {
		return curveDescription;
	}

	public Integer getCurveDimensions() {
		return curveDimensions;
	}

	public String getCurveLabel() {
		return curveLabel;
	}

	public String[] getCurveRange() {
		return curveRange;
	}

	public Integer getDataValueRepresentation() {
		return dataValueRepresentation;
	}

	public int[] getMaximumCoordinateValue() {
		return maximumCoordinateValue;
	}

	public int[] getMinimumCoordinateValue() {
		return minimumCoordinateValue;
	}

	public Integer getNumberOfPoints() {
		return numberOfPoints;
	}

	public TypeOfData getTypeOfData() {
		return typeOfData;
	}

}
