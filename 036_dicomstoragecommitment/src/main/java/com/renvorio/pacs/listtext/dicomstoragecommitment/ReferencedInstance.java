/*
 * Models one referenced stored instance as its SOP class UID and SOP instance UID. It is read
 * either from Referenced SOP items, through create or createList, or from an instance's own
 * dataset, through createRef or createRefs. toDataset writes it back as a Referenced SOP item, the
 * form StorageCommitmentRequest lists in its Referenced SOP Sequence.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedInstance extends AbstractDatasetSource {
	private String sopInstanceUID;
	private String sopClassUID;
	
	private ReferencedInstance(Attributes ds) {
		this.sopClassUID = ds.getString(Tag.ReferencedSOPClassUID);
		this.sopInstanceUID = ds.getString(Tag.ReferencedSOPInstanceUID);
	}

	public ReferencedInstance(String classUID, String instanceUID) {
		this.sopClassUID = classUID;
		this.sopInstanceUID = instanceUID;
	}
	
	/**
	 * Returns null instead of a half-filled object when either referenced UID tag is absent;
	 * callers such as createList rely on that null to skip the item.
	 */
	public static ReferencedInstance create(Attributes ds) {
		if (ds == null)
			return null;
		
		if (!ds.contains(Tag.ReferencedSOPClassUID))
			return null;
		
		if (!ds.contains(Tag.ReferencedSOPInstanceUID))
			return null;
		
		return new ReferencedInstance(ds);
	}
	
	/**
	 * Reads the plain SOP Class and SOP Instance UID tags, not the Referenced ones, so it suits
	 * the dataset of the stored instance itself; a null for either UID gives null.
	 */
	public static ReferencedInstance createRef(Attributes ds) {
		if (ds == null)
			return null;
		
		String sopClassUID = ds.getString(Tag.SOPClassUID);
		String sopInstanceUID = ds.getString(Tag.SOPInstanceUID);
		
		if (sopClassUID == null || sopInstanceUID == null)
			return null;
		
		return new ReferencedInstance(sopClassUID, sopInstanceUID);
	}
	
	/**
	 * Datasets yielding no reference are dropped, so the list can be shorter than the input; a
	 * null or empty input gives an immutable empty list, any other input gives a new ArrayList.
	 */
	public static List<ReferencedInstance> createRefs(Collection<? extends Attributes> dss) {
		if (dss == null || dss.isEmpty())
			return Collections.emptyList();
		
		List<ReferencedInstance> refs = new ArrayList<ReferencedInstance>(dss.size());
		for (Attributes ds : dss) {
			ReferencedInstance ref = createRef(ds);
			if (ref != null)
				refs.add(ref);
		}
		
		return refs;
	}
	
	/**
	 * Extracts the referenced instances from the items of the sequence with the given tag;
	 * items without referenced SOP class and instance UID are skipped.
	 */
	public static List<ReferencedInstance> createList(Attributes ds, int tag) {
		List<ReferencedInstance> l = new ArrayList<ReferencedInstance>();
		Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		
		for (int i = 0; i < de.size(); i++) {
			ReferencedInstance e = ReferencedInstance.create(de.get(i));
			if (e != null)
				l.add(e);
		}
		
		return l;
	}
	
	public String getSOPClassUID() {
		return sopClassUID;
	}
	
	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}
	
	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}
	
	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}
	
	/**
	 * Always builds a new dataset holding only the two referenced UID tags, the item layout that
	 * create reads back.
	 */
	@Override
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		
		set(sopClassUID, ds, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, ds, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		
		return ds;
	}
}
