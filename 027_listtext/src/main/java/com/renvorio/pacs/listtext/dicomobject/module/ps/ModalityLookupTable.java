package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTableSource;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * One Modality LUT Sequence item: descriptor, optional explanation, the modality LUT type and the
 * table data.
 */
public class ModalityLookupTable extends AbstractDatasetSource implements ILookupTableSource {
	protected String lutExplanation;
	protected String modalityLUTType;
	protected int[] lutDescriptor;
	protected byte[] lutData;

	public ModalityLookupTable() {
		super();
	}

	/**
	 * An IOException while reading LUT Data is logged and leaves lutData null.
	 */
	private ModalityLookupTable(Attributes ds) {
		// Read first so the descriptor is kept even when the LUT data read fails.
		lutDescriptor = getLUTDescriptor(ds);
		lutExplanation = getString(ds, Tag.LUTExplanation);
		modalityLUTType = getString(ds, Tag.ModalityLUTType);
		try {
			lutData = ds.getBytes(Tag.LUTData);
		} catch (IOException e) {
			ALogger.getLogger(ModalityLookupTable.class).error("Bulk error", e);
		}
	}

	/**
	 * Returns null when the item is null or has no LUT Descriptor.
	 */
	public static ModalityLookupTable create(Attributes ds) {
		if (ds == null)
			return null;
		if (ds.contains(Tag.LUTDescriptor)) {
			return new ModalityLookupTable(ds);
		}
		return null;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(lutDescriptor, ds, Tag.LUTDescriptor, Type.Mandatory);
		set(lutExplanation, ds, Tag.LUTExplanation, Type.Optional);
		set(modalityLUTType, ds, Tag.ModalityLUTType, Type.MandatoryOrEmpty);
		// 16 bit entries are written as OW
		if (lutDescriptor != null && lutDescriptor.length > 2 && lutDescriptor[2] == 16 && lutData != null) {
			ds.setBytes(Tag.LUTData, VR.OW, lutData);
		} else {
			set(lutData, ds, Tag.LUTData, Type.Mandatory);
		}
		return ds;
	}

	public void setLUTData(byte[] lutData) {
		this.lutData = lutData;
	}

	public void setLUTDescriptor(int[] lutDescriptor) {
		this.lutDescriptor = lutDescriptor;
	}

	/**
	 * A new table is built on every call. The explanation is passed as the table's name.
	 */
	public ILookupTable getLookupTable() {
		// The third argument is passed as null.
		return new DicomLookupTable(lutDescriptor, lutData, null, lutExplanation);
	}

	public boolean hasLookupTable() {
		// False after a failed LUT Data read, since lutData then stays null.
		return lutDescriptor != null && lutData != null;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ModalityLookupTable))
			return false;
		ModalityLookupTable o = (ModalityLookupTable) other;
		// Explanation and modality LUT type are ignored, so tables with the same descriptor and
		// data are equal; hashCode uses the same two fields.
		return Arrays.equals(lutDescriptor, o.lutDescriptor) && Arrays.equals(lutData, o.lutData);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(lutDescriptor) + Arrays.hashCode(lutData);
	}
}
