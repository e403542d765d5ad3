/*
 * Holds one item of a text object sequence: the unformatted text, its bounding box and anchor
 * point with their annotation units, justification and anchor visibility, plus a scale-to-box flag
 * and an ROI id kept in private elements. create and createList build instances from dataset items
 * and skip any item lacking an Unformatted Text Value. toDataset turns the fields back into a
 * fresh Attributes. In between, the fields are plain state changed through setters that accept any
 * value, including null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.HorizontalJustification;
import com.renvorio.pacs.listtext.dicomobject.type.YN;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Item of a Text Object Sequence
 */
public class TextObject extends AbstractDatasetSource {
	private YN anchorPointVisiblity;
	private YN scaleTextToBoundingBox;

	/**
	 * Coordinates as returned by getFloats, interpreted in the units held by
	 * anchorPointAnnotationUnits.
	 */
	private float[] anchorPoint;
	private HorizontalJustification boundingBoxTextHorizontalJustification;
	private AnnotationUnits boundingBoxAnnotationUnits;
	private AnnotationUnits anchorPointAnnotationUnits;
	private String unformattedTextValue;
	private float[] boundingBoxTopLeftHandCorner;
	private float[] boundingBoxBottomRightHandCorner;
	
	/**
	 * ROI id string, written back with VR CS only when non-null.
	 */
	private String dordarexROIID;

	
	public TextObject() {
	}
	
	/**
	 * Private so that instances built from a dataset come only through create, which has already
	 * checked that the Unformatted Text Value is present.
	 */
	private TextObject(Attributes ds) {
		boundingBoxAnnotationUnits = AnnotationUnits.get(getString(ds, Tag.BoundingBoxAnnotationUnits));
		anchorPointAnnotationUnits = AnnotationUnits.get(getString(ds, Tag.AnchorPointAnnotationUnits));
		
		unformattedTextValue = getString(ds, Tag.UnformattedTextValue);
		boundingBoxTopLeftHandCorner = getFloats(ds, Tag.BoundingBoxTopLeftHandCorner);
		boundingBoxBottomRightHandCorner = getFloats(ds, Tag.BoundingBoxBottomRightHandCorner);
		boundingBoxTextHorizontalJustification = HorizontalJustification.get(getString(ds, Tag.BoundingBoxTextHorizontalJustification));
		anchorPoint = getFloats(ds, Tag.AnchorPoint);
		anchorPointVisiblity = YN.get(getString(ds, Tag.AnchorPointVisibility));
		
		// Scale-to-box flag lives in a private group 0x0071 tag that is read without a private
		// creator, while the ROI id below is looked up under the "DORDAREX" creator.
		scaleTextToBoundingBox = YN.get(getString(ds, 0x00710056));
		
		// The creator-qualified lookup is tried first; only when it yields null is the fixed
		// element 0x00711010 consulted, so a dataset holding both gives the creator-reserved
		// value.
		dordarexROIID = ds.getString("DORDAREX", 0x00710010);
		if (dordarexROIID == null) {
			// fall back to the tag without private creator
			dordarexROIID = ds.getString(0x00711010, null);
		}
	}

	/**
	 * Builds a new Attributes on each call; each field goes through set with its requirement type,
	 * and the scale flag goes to the same element 0x00710056 it is read from, with no creator.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(boundingBoxAnnotationUnits, ds, Tag.BoundingBoxAnnotationUnits, DatasetAccessor.Type.ConditionalMandatory);
		set(anchorPointAnnotationUnits, ds, Tag.AnchorPointAnnotationUnits, DatasetAccessor.Type.ConditionalMandatory);
		set(unformattedTextValue, ds, Tag.UnformattedTextValue, DatasetAccessor.Type.Mandatory);
		set(boundingBoxTopLeftHandCorner, ds, Tag.BoundingBoxTopLeftHandCorner, DatasetAccessor.Type.ConditionalMandatory);
		set(boundingBoxBottomRightHandCorner, ds, Tag.BoundingBoxBottomRightHandCorner, DatasetAccessor.Type.ConditionalMandatory);
		set(boundingBoxTextHorizontalJustification, ds, Tag.BoundingBoxTextHorizontalJustification, DatasetAccessor.Type.ConditionalMandatory);
		set(anchorPoint, ds, Tag.AnchorPoint, DatasetAccessor.Type.ConditionalMandatory);
		set(anchorPointVisiblity, ds, Tag.AnchorPointVisibility, DatasetAccessor.Type.ConditionalMandatory);
		set(scaleTextToBoundingBox, ds, 0x00710056, DatasetAccessor.Type.ConditionalMandatory);
		
		// The ROI id is written only under the "DORDAREX" creator, never to the fixed fallback
		// element, so a value read from 0x00711010 is written back at the creator-reserved slot.
		if (dordarexROIID != null) {
			ds.setString("DORDAREX", 0x00710010, VR.CS, dordarexROIID);
		}
		
		return ds;
	}

	/**
	 * @return {@code null} if the given {@code Attributes} doesn't include a Unformatted Text Value
	 */
	public static TextObject create(Attributes ds) {
		// A null item yields null instead of throwing, which lets createList pass sequence items
		// straight through.
		if (ds == null) {
			return null;
		}
		
		// Only the text value decides acceptance; an item with bounding box or anchor data but no
		// text is dropped.
		if (ds.contains(Tag.UnformattedTextValue)) {
			return new TextObject(ds);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns a mutable ArrayList even when the sequence is absent, so callers may add to it.
	 * Items without text are skipped, so a three-item sequence whose second item lacks text gives
	 * two objects, in sequence order.
	 */
	public static List<TextObject> createList(Attributes ds, int seqTag) {
		Sequence sequence = ds.getSequence(seqTag);
		List<TextObject> list = new ArrayList<>();
		if (sequence == null) {
			return list;
		}

		for (int i = 0; i < sequence.size(); i++) {
			TextObject textObject = create(sequence.get(i));
			if (textObject != null) {
				list.add(textObject);
			}
		}
		return list;
	}



	public float[] getAnchorPoint() {
		return anchorPoint;
	}



	public AnnotationUnits getAnchorPointAnnotationUnits() {
		return anchorPointAnnotationUnits;
	}



	public YN getAnchorPointVisiblity() {
		return anchorPointVisiblity;
	}



	public AnnotationUnits getBoundingBoxAnnotationUnits() {
		return boundingBoxAnnotationUnits;
	}



	public float[] getBoundingBoxBottomRightHandCorner() {
		return boundingBoxBottomRightHandCorner;
	}



	public HorizontalJustification getBoundingBoxTextHorizontalJustification() {
		return boundingBoxTextHorizontalJustification;
	}



	public float[] getBoundingBoxTopLeftHandCorner() {
		return boundingBoxTopLeftHandCorner;
	}



	public String getUnformattedTextValue() {
		return unformattedTextValue;
	}

	public String getDordarexROIID() {
		return dordarexROIID;
	}

	/**
	 * Read from and written to element 0x00710056 without a private creator.
	 */
	public YN getScaleTextToBoundingBox() {
		return scaleTextToBoundingBox;
	}

	public void setAnchorPoint(float[] anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public void setAnchorPointAnnotationUnits(
			AnnotationUnits anchorPointAnnotationUnits) {
		this.anchorPointAnnotationUnits = anchorPointAnnotationUnits;
	}

	public void setAnchorPointVisiblity(YN anchorPointVisiblity) {
		this.anchorPointVisiblity = anchorPointVisiblity;
	}

	public void setBoundingBoxAnnotationUnits(
			AnnotationUnits boundingBoxAnnotationUnits) {
		this.boundingBoxAnnotationUnits = boundingBoxAnnotationUnits;
	}

	public void setBoundingBoxBottomRightHandCorner(
			float[] boundingBoxBottomRightHandCorner) {
		this.boundingBoxBottomRightHandCorner = boundingBoxBottomRightHandCorner;
	}

	public void setBoundingBoxTextHorizontalJustification(
			HorizontalJustification boundingBoxTextHorizontalJustification) {
		this.boundingBoxTextHorizontalJustification = boundingBoxTextHorizontalJustification;
	}

	public void setBoundingBoxTopLeftHandCorner(
			float[] boundingBoxTopLeftHandCorner) {
		this.boundingBoxTopLeftHandCorner = boundingBoxTopLeftHandCorner;
	}

	public void setScaleTextToBoundingBox(YN flag) {
		scaleTextToBoundingBox = flag;
	}

	/**
	 * Setting null leaves the ROI id out of the toDataset output.
	 */
	public void setDordarexROIID(String dordarexROIID) {
		this.dordarexROIID = dordarexROIID;
	}

	public void setUnformattedTextValue(String unformattedTextValue) {
		this.unformattedTextValue = unformattedTextValue;
	}
	
}
