/*
 * Builds a tag table comparing several DICOM datasets, keeping either the tags whose values differ
 * or the tags they all share unchanged. The constructor fixes the number of value columns, then
 * evalDataset gathers the union of non-sequence, non-pixel tags, filters it with areDifferent and
 * adds one TagEntry per remaining tag with a rendered value per column from getData. In difference
 * mode each dataset gets its own column; otherwise one column is enough because all datasets hold
 * the same bytes.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

/**
 * Class for comparing DICOM Files
 *
 */
public class CompareTagsTableModel extends TagsTableModel {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Number of value columns after the two fixed ones: the dataset count in difference mode, else
	 * 1.
	 */
	private int objects = 1;
	
	private boolean showDiffs = false;
	
	public CompareTagsTableModel(List<Attributes> ds, boolean showDifferences, IComponentFactory componentFactory) {
		super(componentFactory);
		this.columnNames = new String[] { Messages.getString("DcmInfoSetDlg.GroupElement"), //$NON-NLS-1$
		                         		  Messages.getString("DcmInfoSetDlg.Description")}; //$NON-NLS-1$
		
		showDiffs = showDifferences;
		
		// With showDiffs false only the first dataset is rendered, since every kept tag has equal
		// bytes in all of them.
		if(showDiffs)
			objects = ds.size();
		else
			objects = 1;
		
		evalDataset(ds, 0);
	}
	
	private void evalDataset(List<Attributes> dss, int level) {
		Set<Integer> allTags = new HashSet<>();
		
		// Union of tags across all datasets; a tag present in only one still enters and later
		// counts as different.
		for (Attributes ds : dss) {

			int[] tags = ds.tags();
			for (int tag : tags) {
				if (ds.containsValue(tag) && tag != Tag.PixelData
						&& ElementDictionary.vrOf(tag, null) != VR.SQ && ds.getVR(tag) != VR.SQ)
					allTags.add(tag);
			}
		}
		Iterator<Integer> itTag = allTags.iterator();
		while(itTag.hasNext()){
			int tag = itTag.next();
			// The XOR removes same-valued tags when showDiffs is true and differing tags when it
			// is false.
			if(areDifferent(dss, tag)^showDiffs)
				itTag.remove();
		}
		
		for (Integer tag : allTags) {

			// 1: editable, 2: private
			int flags = 1;
			
			// Bit 16 is the lowest bit of the group number, so an odd group marks the entry
			// private.
			if ((tag.intValue() & 0x10000) != 0)
				flags |= 2;
			
			String desc;
			// Group 0xffff is looked up in the local private dictionary rather than the standard
			// one.
			if(TagUtils.groupNumber(tag.intValue()) == 0xffff){
				desc = TagDictionary.getInstance().getPrivateTag(tag).getDescription();
			}
			else
				desc = Dcm4cheUtils.getStandardNameForTag(tag.intValue());
			
			if (desc == null)
				desc = "";
		
			// Index i pairs column i with dss.get(i), so the list order sets the column order.
			String[] data = new String[objects];
			for(int i = 0; i < objects;i++){
				Attributes ds = dss.get(i);

				if (isSequence(ds, tag)) {
					data[i] = "[" + Messages.getString("DcmInfoSetDlg.ThisIsASequence") + "]";
				} else if (ds.containsValue(tag)) {
					data[i] = getData(tag, ds);
				} else {
					data[i] = "[" + Messages.getString("DcmInfoSetDlg.None") + "]";
				}
			}
				
			addTagEntry(new TagEntry(level, tag, desc, data, flags));
			
		}
	}

	/**
	 * Renders a value as text: binary VRs through getBytesAsString, AT as bracketed
	 * tag-plus-keyword pairs, and everything else as multi-values joined by backslash, e.g.
	 * {"A","B"} gives "A\B". A failure is logged and returns null.
	 */
	private String getData(int tag, Attributes ds) {
		String data = null;
		VR vr;
		if(TagUtils.groupNumber(tag) == 0xffff){
			vr = VR.LT;
		}
		else{
			vr = ElementDictionary.vrOf(tag, null);
		}
		if (vr == VR.OB || vr == VR.OW || vr == VR.OF || vr == VR.UN) {
			data = getBytesAsString(ds, tag);
		}
		if (vr == VR.AT) {
			StringBuilder sb = new StringBuilder();
			int[] otags = ds.getInts(tag);
			for (int t : otags) {
				sb.append("[").append(TagUtils.toString(t)).append(" ").append(ElementDictionary.keywordOf(t, null))
						.append("]");
			}
			data = sb.toString();
		}
		if (data == null) {
			try {
				StringBuilder dataBuffer = new StringBuilder();
				String[] dataString = ds.getStrings(tag);
				for (String singleVal : dataString) {
					dataBuffer.append(singleVal);
					dataBuffer.append("\\");
				}
				// Drops the trailing separator; skipped for zero values so an empty string is not
				// shortened.
				if (dataString.length > 0)
					dataBuffer.deleteCharAt(dataBuffer.length() - 1);
				data = dataBuffer.toString();
			} catch (Exception e) {
				log.error("TagsTabelModel  " + (vr), e);
			}
		}
		return data;
	}

	/**
	 * A tag differs if any dataset lacks a value for it or its raw bytes differ in length or
	 * content from the first dataset's. A read failure is logged and treated as not different.
	 */
	private boolean areDifferent(List<Attributes> dss, Integer tag) {
        try {
        	for(Attributes ds : dss){
        		if(!ds.containsValue(tag))
        			return true;
        	}
            byte[] data = dss.get(0).getBytes(tag.intValue());
            for(int i = 1;i < dss.size();i++){
            	byte[] odata = dss.get(i).getBytes(tag.intValue());
            	if (data.length != odata.length)
            		return true;
            	for (int j = 0; j < data.length; ++j)
            		if (data[j] != odata[j])
            			return true;
            }
        } catch (IOException e) {
            ALogger.getLogger(CompareTagsTableModel.class).error(
                    "Bulk error", e);
            return false;
        }
		return false;
	}

	@Override
	public String getColumnName(int col) {
		// Beyond the fixed names, difference mode numbers value columns from 1: with two fixed
		// names, column 3 is titled Data 2.
		if(col < columnNames.length)
			return columnNames[col];
		if(showDiffs)
			return Messages.getString("DcmInfoSetDlg.Data") + " "  + (col-columnNames.length+1); //$NON-NLS-1$
		return Messages.getString("DcmInfoSetDlg.SameData");
	}

	@Override
	public int getColumnCount() {
		return columnNames.length + objects;
	}

}
