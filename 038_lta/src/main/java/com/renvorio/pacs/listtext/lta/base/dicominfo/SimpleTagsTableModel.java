/*
 * Turns one DICOM dataset into a flat list of tag rows, descending recursively into sequences.
 * Each row carries a nesting level, the tag, a description, a single rendered value and flags. A
 * sequence yields a marker row followed by the rows of each of its items one level deeper, with a
 * delimiter row between consecutive items. Fragment elements are skipped entirely.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

/**
 * Simple Tag Table Model, showing DICOM Attributes of one DICOM Dataset.
 * 
 *
 */
public class SimpleTagsTableModel extends TagsTableModel {

    private static final long serialVersionUID = 1L;

    public SimpleTagsTableModel(Attributes ds, IComponentFactory componentFactory) {
        super(componentFactory);
        evalDataset(ds, 0);
    }

    /**
     * Level is the nesting depth: 0 for the top dataset, plus 1 for each enclosing sequence.
     */
    private void evalDataset(Attributes ds, int level) {
        int[] tags = ds.tags();

        for (int tag : tags) {
            String data = null;
            // 1: editable, 2: private
            int flags = 1;

            // Flag bits: 1 is always set, 2 is added for private groups.
            if (TagUtils.isPrivateGroup(tag))
                flags |= 2;

            String desc;
            VR vr;

            // Group 0xffff takes its description from the local private dictionary and is rendered
            // as LT text.
            if (TagUtils.groupNumber(tag) == 0xffff) {
                vr = VR.LT;
                desc = TagDictionary.getInstance().getPrivateTag(tag).getDescription();
            } else {
                vr = ElementDictionary.vrOf(tag, null);
                desc = Dcm4cheUtils.getStandardNameForTag(tag);
            }

            if (desc == null)
                desc = "";

            // Fragments produce no row, although the description was already resolved above.
            if (isFragment(ds, tag)) {
                continue;
            }
            if (isSequence(ds, tag)) {
                addTagEntry(new TagEntry(level, tag, desc, new String[] { "[" + Messages.getString("DcmInfoSetDlg.ThisIsASequence") + "]" }, flags));

                Sequence seq = ds.getSequence(tag);
                if (seq != null) {
                    // Items are walked in order; a delimiter row at the parent level goes only
                    // between items, so three items give two delimiters and none after the last.
                    for (int i = 0; i < seq.size(); i++) {
                        evalDataset(seq.get(i), level + 1);
                        if (i != seq.size() - 1)
                            addTagEntry(new TagEntry(level, Tag.SequenceDelimitationItem, "",
                                    new String[] { "[" + Messages.getString("DcmInfoSetDlg.Delimiter") + "]" }, flags));
                    }
                }
            } else {
                // Binary VRs are shown through getBytesAsString; AT values list each referenced
                // tag with its keyword.
                if (vr == VR.OB || vr == VR.OW || vr == VR.OF || vr == VR.UN) {
                    data = getBytesAsString(ds, tag);
                }

                if (vr == VR.AT) {
                    StringBuilder sb = new StringBuilder();
                    int[] otags = ds.getInts(tag);
                    for (int t : otags) {
                        sb.append("[").append(TagUtils.toString(t)).append(" ").append(ElementDictionary.keywordOf(t, null)).append("]");
                    }
                    data = sb.toString();

                }
                // Fallback for other VRs: values are joined with backslash and the trailing one
                // removed; on failure data stays null and the row is still added.
                if (data == null) {
                    try {
                        StringBuilder dataBuffer = new StringBuilder();
                        String[] dataString = ds.getStrings(tag);
                        for (String singleVal : dataString) {
                            dataBuffer.append(singleVal);
                            dataBuffer.append("\\");
                        }
                        if (dataString.length > 0)
                            dataBuffer.deleteCharAt(dataBuffer.length() - 1);
                        data = dataBuffer.toString();
                    } catch (Exception e) {
                        log.error("TagsTabelModel " + (desc) + " " + (vr), e);
                    }
                }

                addTagEntry(new TagEntry(level, tag, desc, new String[] { data }, flags));
            }
        }
    }

    /**
     * Reads names directly from columnNames as set by the superclass; no extra value columns are
     * computed here.
     */
    @Override
    public String getColumnName(int col) {
        return this.columnNames[col];
    }
}
