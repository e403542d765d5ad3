/*
 * Holds one presentation LUT item: a descriptor, an explanation and raw table data. create builds
 * one only when a descriptor is present, toDataset writes the three tags back, and getLookupTable
 * turns the item into a DicomLookupTable.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTableSource;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationLookupTable extends AbstractDatasetSource implements ILookupTableSource {
	/**
	 * The fields are protected, so subclasses can fill them directly instead of through the
	 * setters.
	 */
	protected String lutExplanation;
	protected int[] lutDescriptor;
	protected byte[] lutData;

	public PresentationLookupTable() {
		super();
	}
	/**
	 * The constructor is reached only through create, after the descriptor tag has been confirmed.
	 * If reading the bulk data fails, the error is logged and lutData stays null.
	 */
	private PresentationLookupTable(Attributes ds) {
		lutDescriptor = getLUTDescriptor(ds);
		lutExplanation = getString(ds, Tag.LUTExplanation);
		try {
			lutData = ds.getBytes(Tag.LUTData);
		} catch (IOException e) {
			ALogger.getLogger(PresentationLookupTable.class).error("Bulk error", e);
		}
	}
	/**
	 * A null dataset, or an item without LUTDescriptor, gives null rather than an empty table.
	 */
	public static PresentationLookupTable create(Attributes ds) {
		if (ds == null)
			return null;
		if (ds.contains(Tag.LUTDescriptor)) {
			return new PresentationLookupTable(ds);
		}
		return null;
	}
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(lutDescriptor, ds, Tag.LUTDescriptor, Type.Mandatory);
		set(lutExplanation, ds, Tag.LUTExplanation, Type.Optional);
		set(lutData, ds, Tag.LUTData, Type.Mandatory);
		return ds;
	}
	public void setLUTData(byte[] lutData) {
		this.lutData = lutData;
	}
	public void setLUTDescriptor(int[] lutDescriptor) {
		this.lutDescriptor = lutDescriptor;
	}
	/**
	 * The table has no segmented data, and its name is the explanation, which can be null.
	 */
	public ILookupTable getLookupTable() {
		return new DicomLookupTable(lutDescriptor, lutData, null, lutExplanation);
	}

	/**
	 * Only the descriptor is checked, so a table with null data still counts as present.
	 */
	public boolean hasLookupTable() {
		return lutDescriptor != null;
	}
}
