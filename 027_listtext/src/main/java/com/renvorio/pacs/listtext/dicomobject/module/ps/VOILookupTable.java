/*
 * Represents one VOI LUT item as a descriptor, explanation and raw data bytes, and exposes it as a
 * DicomLookupTable through ILookupTableSource. create and createList read items from a dataset,
 * and createList keeps only items holding both descriptor and data. toDataset writes the fields
 * into a fresh Attributes and picks how LUT Data is written from the descriptor.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.lut.DicomLookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.data.shared.lut.ILookupTableSource;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * VOI Lookup Table Macro item.
 */
public class VOILookupTable extends AbstractDatasetSource implements ILookupTableSource {
    
    protected String lutExplanation;
    protected int[] lutDescriptor;
    protected byte[] lutData;
    
    public VOILookupTable() {
    }
    
    /**
     * Private so that dataset-built instances come only through create. The descriptor is read
     * through getLUTDescriptor, and a bulk-data IOException is only logged, leaving lutData null
     * so hasLookupTable reports false.
     */
    private VOILookupTable(Attributes ds) {
        lutDescriptor = getLUTDescriptor(ds);
        lutExplanation = getString(ds, Tag.LUTExplanation);
        
        try {
            lutData = ds.getBytes(Tag.LUTData);
        } catch (IOException e) {
            ALogger.getLogger(VOILookupTable.class).error("Bulk data error", e);
        }
    }
    
    /**
     * @return {@code null} if the given {@code Attributes} doesn't include a LUT Descriptor
     */
    public static VOILookupTable create(Attributes ds) {
        if (ds == null) {
            return null;
        }
        
        if (ds.contains(Tag.LUTDescriptor)) {
            return new VOILookupTable(ds);
        }
        else {
            return null;
        }
    }
    
    /**
     * When the sequence is absent, the immutable Collections.emptyList is returned, unlike the
     * ArrayList returned otherwise, so callers must not add to the result. Items are kept only
     * when create succeeds and hasLookupTable holds, so an item whose bulk read failed is dropped.
     */
    public static List<VOILookupTable> createList(Attributes ds, int seqTag) {
        Sequence sequence = ds.getSequence(seqTag);
        if (sequence == null) {
            return Collections.emptyList();
        }
        
        List<VOILookupTable> list = new ArrayList<>(sequence.size());
        for (int i = 0; i < sequence.size(); i++) {
            VOILookupTable lookupTable = create(sequence.get(i));
            if  (lookupTable != null && lookupTable.hasLookupTable()) {
                list.add(lookupTable);
            }
        }
        return list;
    }
    
    /**
     * lutDescriptor must be non-null because its third entry selects how LUT Data is written: a
     * descriptor of {4096, 0, 16} sends the data through setBytes with OW, while {256, 0, 8} goes
     * through set.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set(lutDescriptor, ds, Tag.LUTDescriptor, DatasetAccessor.Type.Mandatory);
        set(lutExplanation, ds, Tag.LUTExplanation, DatasetAccessor.Type.Optional);
        // 16 bit entries are written as OW
        if (lutDescriptor[2] == 16) {
            ds.setBytes(Tag.LUTData, VR.OW, lutData);
        } else {
            set(lutData, ds, Tag.LUTData, DatasetAccessor.Type.Mandatory);
        }
        return ds;
    }
    
    
    public void setLUTData(byte[] lutData) {
		this.lutData = lutData;
	}

	public void setLUTDescriptor(int[] lutDescriptor) {
		this.lutDescriptor = lutDescriptor;
	}

	public void setLUTExplanation(String lutExplanation) {
		this.lutExplanation = lutExplanation;
	}

	public String getLutExplanation() {
        return lutExplanation;
    }
    
    public ILookupTable getLookupTable() {
		// Wraps the fields in a new DicomLookupTable on each call, with no segmented data, passing
		// the explanation where the palette module passes the channel name.
		return new DicomLookupTable(lutDescriptor, lutData, null, lutExplanation);
	}
    
    public boolean hasLookupTable() {
		// Both the descriptor and the data are required; an explanation alone does not count as a
		// table.
		return lutDescriptor != null && lutData != null;
	}

}
