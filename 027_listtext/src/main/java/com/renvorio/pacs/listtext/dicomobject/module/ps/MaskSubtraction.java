package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * A single mask subtraction sequence item.
 */
public class MaskSubtraction extends AbstractDatasetSource {

	private MaskOperation maskOperation;
	private int[] applicableFrameRange;
	private int[] maskFrameNumbers;
	private int[] contrastFrameAveraging;
	private float[] maskSubPixelShift;
	private Integer tidOffset;
	private String maskOperationExplanation;
	private Integer subtractionItemID;
	private MaskSelectionMode maskSelectionMode;

	/**
	 * Every attribute is optional here; an absent one stays null.
	 */
	private MaskSubtraction(Attributes ds) {
		maskOperation = MaskOperation.get(getString(ds, Tag.MaskOperation));
		applicableFrameRange = getIntegers(ds, Tag.ApplicableFrameRange);
		subtractionItemID = getInteger(ds, Tag.SubtractionItemID);
		maskFrameNumbers = getIntegers(ds, Tag.MaskFrameNumbers);
		contrastFrameAveraging = getIntegers(ds, Tag.ContrastFrameAveraging);
		maskSubPixelShift = getFloats(ds, Tag.MaskSubPixelShift);
		tidOffset = getInteger(ds, Tag.TIDOffset);
		maskOperationExplanation = getString(ds, Tag.MaskOperationExplanation);
		maskSelectionMode = MaskSelectionMode.get(getString(ds, Tag.MaskSelectionMode));
	}

	/**
	 * Null fields are handed to set together with their type, so the Mandatory handling decides
	 * what a missing mask operation produces.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(maskOperation, ds, Tag.MaskOperation, DatasetAccessor.Type.Mandatory);
		set(applicableFrameRange, ds, Tag.ApplicableFrameRange, DatasetAccessor.Type.ConditionalMandatory);
		set(subtractionItemID, ds, Tag.SubtractionItemID, DatasetAccessor.Type.ConditionalMandatory);
		set(maskFrameNumbers, ds, Tag.MaskFrameNumbers, DatasetAccessor.Type.ConditionalMandatory);
		set(contrastFrameAveraging, ds, Tag.ContrastFrameAveraging, DatasetAccessor.Type.Optional);
		set(maskSubPixelShift, ds, Tag.MaskSubPixelShift, DatasetAccessor.Type.Optional);
		set(tidOffset, ds, Tag.TIDOffset, DatasetAccessor.Type.ConditionalMandatoryOrEmpty);
		set(maskOperationExplanation, ds, Tag.MaskOperationExplanation, DatasetAccessor.Type.Optional);
		set(maskSelectionMode, ds, Tag.MaskSelectionMode, DatasetAccessor.Type.Optional);
		return ds;
	}

	/**
	 * Only items that contain mask frame numbers or a mask operation are accepted. Any other item
	 * gives null.
	 */
	public static MaskSubtraction create(Attributes ds) {
		if (ds.contains(Tag.MaskFrameNumbers) || ds.contains(Tag.MaskOperation)) {
			return new MaskSubtraction(ds);
		}
		return null;
	}

	/**
	 * Rejected items are skipped, so indexes in the list need not match the sequence. A missing
	 * sequence gives an empty list.
	 */
	public static List<MaskSubtraction> createList(Attributes ds, int tag) {
		List<MaskSubtraction> list = new ArrayList<MaskSubtraction>();
		Sequence sequence = ds.getSequence(tag);
		if (sequence == null) {
			return list;
		}
		for (int i = 0; i < sequence.size(); i++) {
			MaskSubtraction subtraction = create(sequence.get(i));
			if (subtraction != null) {
				list.add(subtraction);
			}
		}
		return list;
	}

	/**
	 * Arrays are returned without copying.
	 */
	public int[] getApplicableFrameRange() {
		return applicableFrameRange;
	}

	public int[] getContrastFrameAveraging() {
		return contrastFrameAveraging;
	}

	/**
	 * @return if MaskOperation Module Attribute is: AVG_SUB: Frame 1-m of the
	 *         input sequence to be averaged into the average mask image TID,
	 *         REV_TID: Single frame (m) of the input sequence, or null
	 */
	public int[] getMaskFrameNumbers() {
		return maskFrameNumbers;
	}

	/**
	 *
	 * @return one of: NONE, AVG_SUB, TID, REV_TID
	 */
	public MaskOperation getMaskOperation() {
		return maskOperation;
	}

	/**
	 *
	 * @return value in first (row) and second (column) dimensions that mask
	 *         frame is to be shifted before subtraction, or null
	 */
	public float[] getMaskSubPixelShift() {
		return maskSubPixelShift;
	}

	/**
	 *
	 * @return Offset (negative or positive) in number of frames that the mask
	 *         is to be shifted prior to the subtraction, or null
	 */
	public Integer getTIDOffset() {
		return tidOffset;
	}

	public String getMaskOperationExplanation() {
		return maskOperationExplanation;
	}

	public MaskSelectionMode getMaskSelectionMode() {
		return maskSelectionMode;
	}

	public Integer getSubtractionItemID() {
		return subtractionItemID;
	}
}
