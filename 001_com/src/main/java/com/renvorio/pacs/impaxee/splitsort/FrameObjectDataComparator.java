/*
 * Compares two frames by every configured sort field through the inherited range comparison. The
 * List constructor copies the fields into an array, so later changes to the list have no effect.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.dordarex.base.data.IFrameObjectData;

import java.util.Comparator;
import java.util.List;

public class FrameObjectDataComparator extends TagValueComparator implements Comparator<IFrameObjectData> {
    
    public FrameObjectDataComparator(List<SortField> sortFields) {
        super(sortFields.toArray(new SortField[sortFields.size()]));
    }
    
    public FrameObjectDataComparator(SortField[] sortFields) {
        super(sortFields);
    }
    
    public int compare(IFrameObjectData f1, IFrameObjectData f2) {
        return compare(f1, f2, 0, sortFields.length);
    }
}
