/*
 * Holds one entry of a related source image sequence: the source's class and instance UIDs,
 * optional frame numbers, one purpose-of-reference code and a spatial-locations-preserved flag.
 * create and createList parse items and drop those without both UIDs, while toDataset writes each
 * field back with its own requirement type. The public constructor sets only the two UIDs; the
 * setters fill in the rest before writing.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.YesNo;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Container class for the RelatedSourceImageSequence. This sequence provides
 * a pointer to the "source" image from which this image was derived,
 * transformed, or enhanced, or any other purpose for which new object was
 * created from another object.
 */
public class RelatedSourceImage extends AbstractDatasetSource {

	private String sopInstanceUID;
	private String sopClassUID;
	/**
	 * Frame numbers within the source image, kept as one array that is shared with callers of
	 * setReferencedFrameNumber and getFrameNumbers.
	 */
	private int[] referencedFrameNumber;
	/**
	 * A single code, unlike SOPInstanceReferencedSOP, which keeps a list of codes for the same
	 * sequence.
	 */
	private Code purposeOfReferenceCode;
	private YesNo spatialLocationsPreserved;

	/**
	 * Convenience constructor.
	 * 
	 * @param sopClassUID
	 * @param sopInstanceUID
	 */
	public RelatedSourceImage(String sopClassUID, String sopInstanceUID) {
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
	}

	private RelatedSourceImage(Attributes dataset) {

		sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
		sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
		referencedFrameNumber = getIntegers(dataset, Tag.ReferencedFrameNumber);
		purposeOfReferenceCode = Code.create(dataset, Tag.PurposeOfReferenceCodeSequence);
		// The raw string is mapped through YesNo.get, so the field holds the enum form rather than
		// the text.
		spatialLocationsPreserved = YesNo.get(getString(dataset, Tag.SpatialLocationsPreserved));
	}

	public static RelatedSourceImage create(Attributes dataset) {
		if (dataset == null)
			return null;
		// An item missing either UID gives null, so createList skips it.
		if (!dataset.contains(Tag.ReferencedSOPClassUID) || !dataset.contains(Tag.ReferencedSOPInstanceUID))
			return null;
		return new RelatedSourceImage(dataset);
	}

	/**
	 * Returns an empty list, never null, when the sequence is absent; the dataset argument itself
	 * must be non-null.
	 */
	public static List<RelatedSourceImage> createList(Attributes dataset, int tag) {
		List<RelatedSourceImage> list = new ArrayList<RelatedSourceImage>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			RelatedSourceImage rsi = RelatedSourceImage.create(seq.get(i));
			if (rsi != null)
				list.add(rsi);
		}
		return list;
	}

	/**
	 * The getter name differs from the field and setter, which use referencedFrameNumber.
	 */
	public int[] getFrameNumbers() {
		return referencedFrameNumber;
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	public Code getPurposeOfReferenceCode() {
		return purposeOfReferenceCode;
	}

	public void setPurposeOfReferenceCode(Code purposeOfReferenceCode) {
		this.purposeOfReferenceCode = purposeOfReferenceCode;
	}

	public void setReferencedFrameNumber(int[] referencedFrameNumber) {
		this.referencedFrameNumber = referencedFrameNumber;
	}

	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	public void setSpatialLocationsPreserved(YesNo spatialLocationsPreserved) {
		this.spatialLocationsPreserved = spatialLocationsPreserved;
	}

	/**
	 * Frame numbers are marked conditionally mandatory, while the purpose code and the flag are
	 * optional.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(sopClassUID, ds, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, ds, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		set(referencedFrameNumber, ds, Tag.ReferencedFrameNumber, DatasetAccessor.Type.ConditionalMandatory);
		set(purposeOfReferenceCode, ds, Tag.PurposeOfReferenceCodeSequence, DatasetAccessor.Type.Optional);
		set(spatialLocationsPreserved, ds, Tag.SpatialLocationsPreserved, DatasetAccessor.Type.Optional);
		return ds;
	}

}
