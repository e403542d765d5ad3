/*
 * Converts one graphic item of a presentation state between a dcm4che dataset and fields,
 * including DORDAREX private values. create accepts an item only when it holds graphic annotation
 * units, graphic type and graphic data, and createList applies it to every item of a sequence,
 * skipping the rest. The private constructor reads the standard and private values. toDataset
 * writes the fields into a new dataset, and the no-argument constructor plus setters let callers
 * build an object without a source dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * A single graphic item, from a presentation state graphic sequence, with its private DORDAREX tags
 * carried alongside.
 */
public class GraphicObject extends AbstractDatasetSource {

	private YN graphicFilled;
	private GraphicType graphicType;

	/**
	 * Flat array of point coordinates as read from graphic data; getGraphicData hands out copies.
	 */
	private float[] graphicData;
	private Integer numberOfGraphicPoints;
	private Integer graphicDimensions;

	private AnnotationUnits graphicAnnotationUnits;
	private String dordarexROIID;
	private DordarexSubType dordarexSubType;
	/**
	 * Set only through setDordarexID; the constructor never reads it.
	 */
	private String dordarexID;
	/**
	 * Holds four values when filled by setDordarexPositionData, in the order x, y, width, height.
	 */
	private double[] dordarexPositionData;

	public GraphicObject() {
	}

	/**
	 * Standard attributes are read first. Each private value is then looked up under the "DORDAREX"
	 * creator, and the bare tag is tried only when that lookup gives nothing.
	 */
	private GraphicObject(Attributes ds) {
		graphicAnnotationUnits = AnnotationUnits.get(getString(ds, Tag.GraphicAnnotationUnits));
		graphicDimensions = getInteger(ds, Tag.GraphicDimensions);
		numberOfGraphicPoints = getInteger(ds, Tag.NumberOfGraphicPoints);
		graphicData = getFloats(ds, Tag.GraphicData);
		graphicType = GraphicType.get(getString(ds, Tag.GraphicType));
		graphicFilled = YN.get(getString(ds, Tag.GraphicFilled));

		dordarexROIID = ds.getString("DORDAREX", 0x00710010); // (0071,0010)
		// When no DORDAREX private creator is found, the fixed element (0071,1010) is read directly.
		if (dordarexROIID == null) {
			dordarexROIID = ds.getString(0x00711010); // (0071,1010)
		}

		// The subtype is read as a string and mapped through DordarexSubType.get, and toDataset
		// writes it back with dicom().
		String filled = ds.getString("DORDAREX", 0x00710023); // (0071,0023)
		dordarexSubType = DordarexSubType.get(filled);

		// A value that does not map to a DordarexSubType also triggers the fallback, not only a
		// missing one.
		if (dordarexSubType == null) {
			filled = ds.getString(0x00711023); // (0071,1023)
			dordarexSubType = DordarexSubType.get(filled);
		}

		// Unlike the ROI ID and the subtype, position data is read only under the DORDAREX creator
		// and has no bare-tag fallback.
		dordarexPositionData = ds.getDoubles("DORDAREX", 0x00710030); // (0071,0030)
	}

	/**
	 * Private values are always written under the "DORDAREX" creator, never at the bare tags the
	 * constructor falls back to. dordarexID is never written.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(graphicAnnotationUnits, ds, Tag.GraphicAnnotationUnits, DatasetAccessor.Type.Mandatory);
		set(graphicDimensions, ds, Tag.GraphicDimensions, DatasetAccessor.Type.Mandatory);

		set(numberOfGraphicPoints, ds, Tag.NumberOfGraphicPoints, DatasetAccessor.Type.Mandatory);
		set(graphicData, ds, Tag.GraphicData, DatasetAccessor.Type.Mandatory);
		set(graphicType, ds, Tag.GraphicType, DatasetAccessor.Type.Mandatory);
		set(graphicFilled, ds, Tag.GraphicFilled, DatasetAccessor.Type.ConditionalMandatory);

		// Each private value is written only when set, so a null field leaves its element out
		// instead of writing it empty.
		if (dordarexROIID != null) {
			ds.setString("DORDAREX", 0x00710010, VR.CS, dordarexROIID); // (0071,0010)
		}
		if (dordarexSubType != null) {
			ds.setString("DORDAREX", 0x00710023, VR.CS, dordarexSubType.dicom()); // (0071,0023)
		}
		if (dordarexPositionData != null) {
			ds.setDouble("DORDAREX", 0x00710030, VR.FD, dordarexPositionData); // (0071,0030)
		}
		return ds;
	}

	/**
	 * Returns null for a null item or for one missing any of the three required tags, so callers
	 * must check the result; for example, an item with units and type but no graphic data gives
	 * null.
	 */
	public static GraphicObject create(Attributes ds) {
		if(ds == null) {
			return null;
		}
		if(ds.contains(Tag.GraphicAnnotationUnits)) {
			if(ds.contains(Tag.GraphicType)) {
				if(ds.contains(Tag.GraphicData)) {
					return new GraphicObject(ds);
				}
			}
		}
		return null;
	}

	/**
	 * Always returns a list, empty when the sequence tag is absent; items rejected by create are
	 * left out, so the list can be shorter than the sequence.
	 */
	public static List<GraphicObject> createList(Attributes ds, int tag) {
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		Sequence sequence = ds.getSequence(tag);
		if (sequence == null) {
			return list;
		}
		for (int i = 0; i < sequence.size(); i++) {
			GraphicObject graphicObject = create(sequence.get(i));
			if (graphicObject != null) {
				list.add(graphicObject);
			}
		}
		return list;
	}

	public AnnotationUnits getGraphicAnnotationUnits() {
		return graphicAnnotationUnits;
	}

	public float[] getGraphicData() {
		// Copying keeps callers from changing the stored points through the returned array.
		return graphicData == null ? null : Arrays.copyOf(graphicData, graphicData.length);
	}

	public int getGraphicDimensions() {
		return graphicDimensions;
	}

	public YN getGraphicFilled() {
		return graphicFilled;
	}

	public GraphicType getGraphicType() {
		return graphicType;
	}

	public Integer getNumberOfGraphicPoints() {
		return numberOfGraphicPoints;
	}

	public String getDordarexID() {
		return dordarexID;
	}

	public String getDordarexROIID() {
		return dordarexROIID;
	}

	public DordarexSubType getDordarexSubType() {
		return dordarexSubType;
	}

	public double[] getDordarexPositionData() {
		return dordarexPositionData == null ? null : Arrays.copyOf(dordarexPositionData, dordarexPositionData.length);
	}

	public void setGraphicAnnotationUnits(AnnotationUnits graphicAnnotationUnits) {
		this.graphicAnnotationUnits = graphicAnnotationUnits;
	}

	/**
	 * Stores the given array without copying, so later changes by the caller alter this object.
	 */
	public void setGraphicData(float[] graphicData) {
		this.graphicData = graphicData;
	}

	public void setGraphicDimensions(int graphicDimensions) {
		this.graphicDimensions = graphicDimensions;
	}

	public void setGraphicFilled(YN graphicFilled) {
		this.graphicFilled = graphicFilled;
	}

	public void setGraphicType(GraphicType graphicType) {
		this.graphicType = graphicType;
	}

	public void setNumberOfGraphicPoints(Integer numberOfGraphicPoints) {
		this.numberOfGraphicPoints = numberOfGraphicPoints;
	}

	public void setDordarexROIID(String dordarexROIID) {
		this.dordarexROIID = dordarexROIID;
	}

	public void setDordarexSubType(DordarexSubType dordarexSubType) {
		this.dordarexSubType = dordarexSubType;
	}

	public void setDordarexID(String dordarexID) {
		this.dordarexID = dordarexID;
	}

	/**
	 * Packs the four arguments into a new array in x, y, width, height order, which toDataset
	 * writes under the DORDAREX creator.
	 */
	public void setDordarexPositionData(double x, double y, double width, double height) {
		this.dordarexPositionData = new double[] { x, y, width, height };
	}

}
