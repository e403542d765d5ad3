/*
 * Keeps one DICOM palette color lookup table: its UID, and for each of red, green and blue a
 * descriptor, plain table data and segmented table data. readFrom fills every field from a dcm4che
 * dataset, and writeTo writes the same tags back through the inherited set helpers. getLookupTable
 * wraps one channel's three arrays in a new DicomLookupTable, and setTo copies a DicomLookupTable
 * back into that channel's fields. Two hasLookupTable checks exist. The static one inspects a raw
 * dataset before any module is built, and the instance one inspects the fields already read.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PaletteColorLUTModule extends AbstractModule implements IColorLookupTableSource {

	private String paletteColorLookupTableUID;
	/**
	 * Each descriptor is read with getIntegers. The instance hasLookupTable treats a null
	 * descriptor as "no table" for its channel.
	 */
	private int[] redPaletteColorLookupTableDescriptor;
	private int[] greenPaletteColorLookupTableDescriptor;
	private int[] bluePaletteColorLookupTableDescriptor;
	/**
	 * The plain table bytes are taken from getBytes without conversion. getLookupTable passes them
	 * to DicomLookupTable next to the segmented form.
	 */
	private byte[] redPaletteColorLookupTableData;
	private byte[] greenPaletteColorLookupTableData;
	private byte[] bluePaletteColorLookupTableData;
	/**
	 * Segmented counterparts of the plain data arrays. A channel can hold either form or both, and
	 * both are handed on together.
	 */
	private byte[] segmentedRedPaletteColorLookupTableData;
	private byte[] segmentedGreenPaletteColorLookupTableData;
	private byte[] segmentedBluePaletteColorLookupTableData;
	/**
	 * The module sits at object level, so it is read from each instance's own dataset.
	 */
	public PaletteColorLUTModule() {
		super(Level.Object);
	}
	/**
	 * No field is checked, so a module with every field null is still reported valid.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	/**
	 * Only the red channel decides the result, and it needs both the descriptor tag and data
	 * longer than 2 bytes. For example, red data of exactly 2 bytes gives false, and so does red
	 * data of 4 bytes with no red descriptor tag. An IOException while reading the data is logged
	 * and leaves data null, so it also gives false.
	 */
	public static boolean hasLookupTable(Attributes ds) {
		if (ds.contains(Tag.RedPaletteColorLookupTableDescriptor)) {
			byte[] data = null;
			try {
				data = ds.getBytes(Tag.RedPaletteColorLookupTableData);
			} catch (IOException e) {
				ALogger.getLogger(PaletteColorLUTModule.class).error("Bulk error data", e);
			}
			if (data != null && data.length > 2)
				return true;
			else
				return false;
		}
		return false;
	}
	/**
	 * Every dataset is treated as containing this module. Whether a table is really present has to
	 * be asked through hasLookupTable.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}
	/**
	 * Each call overwrites the UID and the three descriptors, so a module can be reused for
	 * another dataset.
	 */
	@Override
	public void readFrom(Attributes ds) {
		paletteColorLookupTableUID = getString(ds, Tag.PaletteColorLookupTableUID);
		redPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.RedPaletteColorLookupTableDescriptor);
		greenPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.GreenPaletteColorLookupTableDescriptor);
		bluePaletteColorLookupTableDescriptor = getIntegers(ds, Tag.BluePaletteColorLookupTableDescriptor);
		// All six byte arrays share one try block. An IOException on one read skips the reads
		// after it, and those fields keep the values they held before the call.
		try {
			redPaletteColorLookupTableData = ds.getBytes(Tag.RedPaletteColorLookupTableData);
			greenPaletteColorLookupTableData = ds.getBytes(Tag.GreenPaletteColorLookupTableData);
			bluePaletteColorLookupTableData = ds.getBytes(Tag.BluePaletteColorLookupTableData);
			
			segmentedRedPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedRedPaletteColorLookupTableData);
			segmentedGreenPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedGreenPaletteColorLookupTableData);
			segmentedBluePaletteColorLookupTableData = ds.getBytes(Tag.SegmentedBluePaletteColorLookupTableData);
		} catch (IOException e) {
			ALogger.getLogger(PaletteColorLUTModule.class).error("Bulk data error", e);
		}
	}
	/**
	 * Both the plain and the segmented data are written for every channel, each marked
	 * ConditionalMandatory. Only the UID is optional.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(paletteColorLookupTableUID, ds, Tag.PaletteColorLookupTableUID, Type.Optional);
		set(redPaletteColorLookupTableDescriptor, ds, Tag.RedPaletteColorLookupTableDescriptor, Type.ConditionalMandatory);
		set(greenPaletteColorLookupTableDescriptor, ds, Tag.GreenPaletteColorLookupTableDescriptor, Type.ConditionalMandatory);
		set(bluePaletteColorLookupTableDescriptor, ds, Tag.BluePaletteColorLookupTableDescriptor, Type.ConditionalMandatory);
		set(redPaletteColorLookupTableData, ds, Tag.RedPaletteColorLookupTableData, Type.ConditionalMandatory);
		set(greenPaletteColorLookupTableData, ds, Tag.GreenPaletteColorLookupTableData, Type.ConditionalMandatory);
		set(bluePaletteColorLookupTableData, ds, Tag.BluePaletteColorLookupTableData, Type.ConditionalMandatory);

		set(segmentedRedPaletteColorLookupTableData, ds, Tag.SegmentedRedPaletteColorLookupTableData, Type.ConditionalMandatory);
		set(segmentedGreenPaletteColorLookupTableData, ds, Tag.SegmentedGreenPaletteColorLookupTableData, Type.ConditionalMandatory);
		set(segmentedBluePaletteColorLookupTableData, ds, Tag.SegmentedBluePaletteColorLookupTableData, Type.ConditionalMandatory);
		
	}
	/**
	 * These accessors return and store the arrays themselves, without copying. A change to a
	 * returned array changes this module's table.
	 */
	public byte[] getBluePaletteColorLookupTableData() {
		return bluePaletteColorLookupTableData;
	}
	public void setBluePaletteColorLookupTableData(byte[] bluePaletteColorLookupTableData) {
		this.bluePaletteColorLookupTableData = bluePaletteColorLookupTableData;
	}
	public int[] getBluePaletteColorLookupTableDescriptor() {
		return bluePaletteColorLookupTableDescriptor;
	}
	public void setBluePaletteColorLookupTableDescriptor(int[] bluePaletteColorLookupTableDescriptor) {
		this.bluePaletteColorLookupTableDescriptor = bluePaletteColorLookupTableDescriptor;
	}
	public byte[] getGreenPaletteColorLookupTableData() {
		return greenPaletteColorLookupTableData;
	}
	public void setGreenPaletteColorLookupTableData(byte[] greenPaletteColorLookupTableData) {
		this.greenPaletteColorLookupTableData = greenPaletteColorLookupTableData;
	}
	public int[] getGreenPaletteColorLookupTableDescriptor() {
		return greenPaletteColorLookupTableDescriptor;
	}
	public void setGreenPaletteColorLookupTableDescriptor(int[] greenPaletteColorLookupTableDescriptor) {
		this.greenPaletteColorLookupTableDescriptor = greenPaletteColorLookupTableDescriptor;
	}
	public String getPaletteColorLookupTableUID() {
		return paletteColorLookupTableUID;
	}
	public void setPaletteColorLookupTableUID(String paletteColorLookupTableUID) {
		this.paletteColorLookupTableUID = paletteColorLookupTableUID;
	}
	public byte[] getRedPaletteColorLookupTableData() {
		return redPaletteColorLookupTableData;
	}
	public void setRedPaletteColorLookupTableData(byte[] redPaletteColorLookupTableData) {
		this.redPaletteColorLookupTableData = redPaletteColorLookupTableData;
	}
	public int[] getRedPaletteColorLookupTableDescriptor() {
		return redPaletteColorLookupTableDescriptor;
	}
	public void setRedPaletteColorLookupTableDescriptor(int[] redPaletteColorLookupTableDescriptor) {
		this.redPaletteColorLookupTableDescriptor = redPaletteColorLookupTableDescriptor;
	}
	public byte[] getSegmentedBluePaletteColorLookupTableData() {
		return segmentedBluePaletteColorLookupTableData;
	}
	public void setSegmentedBluePaletteColorLookupTableData(byte[] segmentedBluePaletteColorLookupTableData) {
		this.segmentedBluePaletteColorLookupTableData = segmentedBluePaletteColorLookupTableData;
	}
	public byte[] getSegmentedGreenPaletteColorLookupTableData() {
		return segmentedGreenPaletteColorLookupTableData;
	}
	public void setSegmentedGreenPaletteColorLookupTableData(byte[] segmentedGreenPaletteColorLookupTableData) {
		this.segmentedGreenPaletteColorLookupTableData = segmentedGreenPaletteColorLookupTableData;
	}
	public byte[] getSegmentedRedPaletteColorLookupTableData() {
		return segmentedRedPaletteColorLookupTableData;
	}
	public void setSegmentedRedPaletteColorLookupTableData(byte[] segmentedRedPaletteColorLookupTableData) {
		this.segmentedRedPaletteColorLookupTableData = segmentedRedPaletteColorLookupTableData;
	}
	
	/**
	 * A new DicomLookupTable is built on each call, named by the channel's toString. For example,
	 * Green gives greenPaletteColorLookupTableDescriptor, greenPaletteColorLookupTableData and the
	 * segmented green data. A channel value that matches no case returns null.
	 */
	public ILookupTable getLookupTable(Channel channel) {
		switch (channel) {
			case Red:
				return new DicomLookupTable(redPaletteColorLookupTableDescriptor, redPaletteColorLookupTableData, segmentedRedPaletteColorLookupTableData, channel.toString());
			case Green:
				return new DicomLookupTable(greenPaletteColorLookupTableDescriptor, greenPaletteColorLookupTableData, segmentedGreenPaletteColorLookupTableData, channel.toString());
			case Blue:
				return new DicomLookupTable(bluePaletteColorLookupTableDescriptor, bluePaletteColorLookupTableData, segmentedBluePaletteColorLookupTableData, channel.toString());
		}
		return null;
	}

	/**
	 * Only the descriptors are checked, so a channel whose data is null still counts as present.
	 * This differs from the static check, which looks at the red descriptor and the red data.
	 */
	public boolean hasLookupTable() {
		return redPaletteColorLookupTableDescriptor != null && greenPaletteColorLookupTableDescriptor != null && bluePaletteColorLookupTableDescriptor != null;
	}

	/**
	 * A lut that is not a DicomLookupTable is ignored, and the channel's fields stay unchanged.
	 */
	public void setTo(Channel channel, ILookupTable lut) {
		switch (channel) {
			case Red:
				if(lut instanceof DicomLookupTable){
					DicomLookupTable dlut = (DicomLookupTable)lut;
					redPaletteColorLookupTableDescriptor = dlut.getLUTDescriptor();
					// The descriptor is always replaced, but only one data field is. When the
					// table has segmented data, the plain data field keeps its old value, and when
					// it has none, the segmented field keeps its old value.
					if(dlut.getLUTSegmentedData()!=null){
						segmentedRedPaletteColorLookupTableData = dlut.getLUTSegmentedData();
					}else{
						redPaletteColorLookupTableData = dlut.getLUTData();
					}
				}
				break;
			case Green:
				if(lut instanceof DicomLookupTable){
					DicomLookupTable dlut = (DicomLookupTable)lut;
					greenPaletteColorLookupTableDescriptor = dlut.getLUTDescriptor();
					if(dlut.getLUTSegmentedData()!=null){
						segmentedGreenPaletteColorLookupTableData = dlut.getLUTSegmentedData();
					}else{
						greenPaletteColorLookupTableData = dlut.getLUTData();
					}
				}
				break;
			case Blue:
				if(lut instanceof DicomLookupTable){
					DicomLookupTable dlut = (DicomLookupTable)lut;
					bluePaletteColorLookupTableDescriptor = dlut.getLUTDescriptor();
					if(dlut.getLUTSegmentedData()!=null){
						segmentedBluePaletteColorLookupTableData = dlut.getLUTSegmentedData();
					}else{
						bluePaletteColorLookupTableData = dlut.getLUTData();
					}
				}
				break;
		}
	}
	
}
