/*
 * Holds one SOP item of a SOP instance referenced series: class and instance UIDs plus a list of
 * purpose-of-reference codes. create and createList parse items and skip any item without both
 * UIDs. toDataset writes the UIDs and the optional code sequence back.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class SOPInstanceReferencedSOP extends AbstractDatasetSource {

	private String sopInstanceUID;
	private String sopClassUID;
	/**
	 * Filled by Code.createList only when parsing; the public constructor leaves it null, so
	 * purposeOfReference() then returns null.
	 */
	private List<Code> purposeOfReference;

	private SOPInstanceReferencedSOP(Attributes dataset) {
		sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
		sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
		purposeOfReference = Code.createList(dataset, Tag.PurposeOfReferenceCodeSequence);
	}

	/**
	 * Arguments run class first, then instance.
	 */
	public SOPInstanceReferencedSOP(String sopClassUID, String sopInstanceUID) {
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
	}

	public static SOPInstanceReferencedSOP create(Attributes dataset) {
		if(dataset == null)
			return null;
		if(!dataset.contains(Tag.ReferencedSOPClassUID) || !dataset.contains(Tag.ReferencedSOPInstanceUID))
			return null;

		return new SOPInstanceReferencedSOP(dataset);
	}

	/**
	 * An absent sequence gives an empty list. Rejected items are dropped, so the result can be
	 * shorter than the sequence. The dataset must be non-null.
	 */
	public static List<SOPInstanceReferencedSOP> createList(Attributes dataset, int tag){
		List<SOPInstanceReferencedSOP> list = new ArrayList<SOPInstanceReferencedSOP>();
		Sequence seq = dataset.getSequence(tag);
		if(seq == null)
			return list;
		for(int i=0; i<seq.size(); i++){
			SOPInstanceReferencedSOP rsop = SOPInstanceReferencedSOP.create(seq.get(i));
			if(rsop != null)
				list.add(rsop);
		}
		return list;
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	public List<Code> purposeOfReference() {
		return purposeOfReference;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(sopClassUID, ds, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, ds, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		set(purposeOfReference, ds, Tag.PurposeOfReferenceCodeSequence, DatasetAccessor.Type.Optional);
		return ds;
	}

}
