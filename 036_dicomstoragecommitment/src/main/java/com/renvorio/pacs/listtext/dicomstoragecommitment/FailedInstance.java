/*
 * Models one failed item of a reference sequence: the referenced SOP class UID, the SOP instance
 * UID and the failure reason, read from a dcm4che Attributes item. createList walks the sequence
 * under a given tag and hands each item to create. create returns null unless all three attributes
 * are present, so incomplete items are dropped. toDataset writes the three values back into a new
 * Attributes, each marked Mandatory.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class FailedInstance extends AbstractDatasetSource {

	private String sopInstanceUID;
	private String sopClassUID;
	private String failureReason;

	private FailedInstance(Attributes dataset) {
		this.sopClassUID = dataset.getString(Tag.ReferencedSOPClassUID);
		this.sopInstanceUID = dataset.getString(Tag.ReferencedSOPInstanceUID);
		this.failureReason = dataset.getString(Tag.FailureReason);
	}

	public static FailedInstance create(Attributes dataset) {
		if (dataset == null) {
			return null;
		}
		// Only presence is checked, not value, so an item whose failure reason tag is present but
		// empty still yields an instance.
		if (dataset.contains(Tag.ReferencedSOPClassUID)
				&& dataset.contains(Tag.ReferencedSOPInstanceUID)
				&& dataset.contains(Tag.FailureReason)) {
			return new FailedInstance(dataset);
		}
		return null;
	}

	public static List<FailedInstance> createList(Attributes dataset, int tag) {
		List<FailedInstance> ret = new ArrayList<>();
		// With no sequence under the tag, the result is an empty list, never null.
		Sequence seq = dataset.getSequence(tag);
		if (seq == null) {
			return ret;
		} else {
			for (int i = 0; i < seq.size(); i++) {
				// Items rejected by create are skipped, so a sequence of 3 items with one lacking
				// a failure reason gives a list of 2.
				FailedInstance fc = FailedInstance.create(seq.get(i));
				if (fc != null) {
					ret.add(fc);
				}
			}
			return ret;
		}
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	@Override
	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		set(sopClassUID, dataset, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, dataset, Tag.ReferencedSOPInstanceUID,
				DatasetAccessor.Type.Mandatory);
		set(failureReason, dataset, Tag.FailureReason, DatasetAccessor.Type.Mandatory);
		return dataset;
	}
}
