/*
 * Extends the palette color LUT module with an alpha channel whose descriptor, plain data and
 * segmented data are stored in private elements under the "DORDAREX" creator. readFrom and writeTo
 * first let the superclass handle its inherited tables, then move the three alpha fields between
 * the dataset and this object. getLookupTable and setTo route the Alpha channel to those fields
 * and pass every other channel to the superclass, so callers use one source for all channels.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;

/**
 * Palette color lookup table module extended by a private DORDAREX
 * alpha channel lookup table.
 */
public class DordarexPaletteColorLUTModule extends PaletteColorLUTModule {
	
	
	/**
	 * Alpha LUT descriptor; its presence decides both whether the alpha elements are written and
	 * whether an alpha table is returned.
	 */
	private int[] alphaPaletteColorLookupTableDescriptor;
	private byte[] alphaPaletteColorLookupTableData;
	/**
	 * Segmented form of the alpha data, kept beside the plain data; both are handed to
	 * DicomLookupTable together.
	 */
	private byte[] segmentedAlphaPaletteColorLookupTableData;

	public DordarexPaletteColorLUTModule() {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// The superclass reads its own tables first; the alpha elements are read afterwards and do
		// not use them.
		super.readFrom(ds);
		
		alphaPaletteColorLookupTableDescriptor = getIntegers(ds, 0x00290000, "DORDAREX");
		// If a bulk read throws, the error is only logged: the descriptor stays set, and whichever
		// array was not reached keeps its previous value.
		try {
			alphaPaletteColorLookupTableData = ds.getBytes("DORDAREX", 0x00290002); 
			segmentedAlphaPaletteColorLookupTableData = ds.getBytes("DORDAREX", 0x00290001); 
		} catch (IOException e) {
			ALogger.getLogger(DordarexPaletteColorLUTModule.class).error("Bulk data error", e);
		}
	}
	
	@Override
	public void writeTo(Attributes ds) {
		super.writeTo(ds);
		
		// All three alpha elements are written only when a descriptor exists; the data arrays are
		// passed to set as held, even when null.
		if (alphaPaletteColorLookupTableDescriptor != null) {
			set(alphaPaletteColorLookupTableDescriptor, ds, 0x00290000, "DORDAREX");
			set(alphaPaletteColorLookupTableData, ds, 0x00290002, "DORDAREX");
			set(segmentedAlphaPaletteColorLookupTableData, ds, 0x00290001, "DORDAREX");
		}
	}
	
	/**
	 * @return the alphaPaletteColorLookupTableData
	 */
	public byte[] getAlphaPaletteColorLookupTableData() {
		return alphaPaletteColorLookupTableData;
	}

	/**
	 * @param alphaPaletteColorLookupTableData the alphaPaletteColorLookupTableData to set
	 */
	public void setAlphaPaletteColorLookupTableData(
			byte[] alphaPaletteColorLookupTableData) {
		this.alphaPaletteColorLookupTableData = alphaPaletteColorLookupTableData;
	}

	/**
	 * @return the alphaPaletteColorLookupTableDescriptor
	 */
	public int[] getAlphaPaletteColorLookupTableDescriptor() {
		return alphaPaletteColorLookupTableDescriptor;
	}

	/**
	 * @param alphaPaletteColorLookupTableDescriptor the alphaPaletteColorLookupTableDescriptor to set
	 */
	public void setAlphaPaletteColorLookupTableDescriptor(
			int[] alphaPaletteColorLookupTableDescriptor) {
		this.alphaPaletteColorLookupTableDescriptor = alphaPaletteColorLookupTableDescriptor;
	}

	/**
	 * @return the segmentedAlphaPaletteColorLookupTableData
	 */
	public byte[] getSegmentedAlphaPaletteColorLookupTableData() {
		return segmentedAlphaPaletteColorLookupTableData;
	}

	/**
	 * @param segmentedAlphaPaletteColorLookupTableData the segmentedAlphaPaletteColorLookupTableData to set
	 */
	public void setSegmentedAlphaPaletteColorLookupTableData(
			byte[] segmentedAlphaPaletteColorLookupTableData) {
		this.segmentedAlphaPaletteColorLookupTableData = segmentedAlphaPaletteColorLookupTableData;
	}

	@Override
	public ILookupTable getLookupTable(IColorLookupTableSource.Channel channel) {
		switch (channel) {
		case Alpha:
			// Without a descriptor there is no alpha table, so null is returned even when data
			// arrays are present.
			if (alphaPaletteColorLookupTableDescriptor == null) {
				return null;
			}
			// The channel name is passed as the table's explanation, and both plain and segmented
			// data are passed as held, either possibly null.
			return new DicomLookupTable(alphaPaletteColorLookupTableDescriptor, alphaPaletteColorLookupTableData, segmentedAlphaPaletteColorLookupTableData, channel.toString());
		default:
			return super.getLookupTable(channel);
		}
	}
	
	@Override
	public void setTo(IColorLookupTableSource.Channel channel, ILookupTable lut) {
		switch (channel) {
		case Alpha:
			// Only a DicomLookupTable can be stored for alpha; any other ILookupTable
			// implementation is ignored without error.
			if (lut instanceof DicomLookupTable) {
				DicomLookupTable dlut = ((DicomLookupTable) lut);
				alphaPaletteColorLookupTableDescriptor = dlut.getLUTDescriptor();
				// Segmented data takes precedence: when present, only the segmented field is
				// replaced, otherwise only the plain data field is replaced.
				if (dlut.getLUTSegmentedData() != null) {
					segmentedAlphaPaletteColorLookupTableData = dlut.getLUTSegmentedData();
				} else {
					alphaPaletteColorLookupTableData = dlut.getLUTData();
				}
			}
			break;
		default:
			super.setTo(channel, lut);
			break;
		}
	}

}
