/*
 * Models one referenced SOP instance as a class UID and instance UID pair, read from and written
 * back to a dcm4che Attributes item. The static create and createList methods parse items and skip
 * any that lack either UID. storeReferences builds a new sequence directly from IObjectInfo
 * entries without creating ReferencedSOP objects. The series back-reference is filled only by
 * setSeries, which ReferencedSeries.addReferencedSOPs calls; objects built here start with it
 * null.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceRef;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Container for a referenced SOP instance, usable as an {@link IInstanceRef}.
 */
public class ReferencedSOP extends AbstractDatasetSource implements IInstanceRef {

	private String sopInstanceUID;
	private String sopClassUID;
	/**
	 * Back-reference to the owning series; it stays null until setSeries is called, so objects
	 * from the constructors or from create have none.
	 */
	private ReferencedSeries series;

	/**
	 * Convenience constructor with classUID and objectUID.
	 * 
	 * @param sopClassUID
	 * @param sopInstanceUID
	 */
	public ReferencedSOP(String sopClassUID, String sopInstanceUID) {
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
	}

	private ReferencedSOP(Attributes dataset) {
		sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
		sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
	}

	public static ReferencedSOP create(Attributes dataset) {
		if (dataset == null)
			return null;
		// Both UID tags must be present; an item with only one of them yields null rather than a
		// half-filled reference.
		if (!dataset.contains(Tag.ReferencedSOPClassUID) || !dataset.contains(Tag.ReferencedSOPInstanceUID))
			return null;

		return new ReferencedSOP(dataset);
	}

	public ReferencedSeries getSeries() {
		return series;
	}

	public void setSeries(ReferencedSeries series) {
		this.series = series;
	}

	/**
	 * Never returns null, because a missing sequence gives an empty list. The dataset itself must
	 * be non-null, since only create checks for null. Items rejected by create are dropped, so a
	 * three-item sequence with one item lacking its instance UID gives a list of two.
	 */
	public static List<ReferencedSOP> createList(Attributes dataset, int tag) {
		List<ReferencedSOP> list = new ArrayList<ReferencedSOP>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			ReferencedSOP rsop = ReferencedSOP.create(seq.get(i));
			if (rsop != null)
				list.add(rsop);
		}
		return list;
	}

	public static void storeReferences(Attributes dataset, int tag, List<IObjectInfo> objectInfo, String server) {
		// newSequence creates a sequence sized to the input, with one item per IObjectInfo in list
		// order. The retrieve AE title is added to each item only when server is non-null.
		Sequence seq = dataset.newSequence(tag, objectInfo.size());
		for (IObjectInfo oinfo: objectInfo) {
			Attributes ds = new Attributes(2);
			ds.setString(Tag.ReferencedSOPInstanceUID, VR.UI, oinfo.getSOPInstanceUID());
			ds.setString(Tag.ReferencedSOPClassUID, VR.UI, oinfo.getSOPClassUID());
			if (server != null)
				ds.setString(Tag.RetrieveAETitle, VR.AE, server);
			seq.add(ds);
		}
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	@Override
	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	@Override
	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(sopClassUID, ds, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, ds, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		return ds;
	}

}
