/*
 * Compares display sets by the configured sort fields, using one representative frame per set. If
 * any field names one of the four display-set-level tags, each comparison walks the fields itself.
 * It resolves those tags per display set and can rank them by a named custom order from
 * CustomSortOrderRegistry. Otherwise the whole field range goes to the inherited frame comparison.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.sortorders.model.xml.CustomSortOrder;
import com.renvorio.pacs.impaxee.sortorders.registry.CustomSortOrderRegistry;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.DisplaySetEvaluable;

import java.util.Comparator;

public class DisplaySetComparator extends TagValueComparator implements Comparator<IDisplaySet> {
    /**
     * Static set filled once. Membership decides both the constructor flag and the per-field
     * branch in extendedCompare.
     */
    private static IntHashSet displaySetTags = new IntHashSet();
    
    static {
        // internal display set tags 0xFFFF0008 and 0xFFFF0009
        displaySetTags.add(-65528);
        displaySetTags.add(-65527);
        displaySetTags.add(PrivateTagDictionary.displaySetNumberOfImagesTag);
        displaySetTags.add(PrivateTagDictionary.seriesNumberOfImagesTag);
    }
    
    private boolean extendedCompare = false;
    
    public DisplaySetComparator(SortField[] sortFields) {
        super(sortFields);
        // A single matching field is enough to send every comparison through extendedCompare.
        for(int i = 0; i < sortFields.length; i ++) {
            if(displaySetTags.contains(sortFields[i].getTag())) {  
                extendedCompare = true;
            }
        }
    }


    public int compare(IDisplaySet ds1, IDisplaySet ds2) {
        IFrameObjectData fod1 = ds1.getOneObject();
        IFrameObjectData fod2 = ds2.getOneObject();
        
        if(extendedCompare) {
            return extendedCompare(ds1, fod1, ds2, fod2);
        }
        else {
            return compare(fod1, fod2, 0, sortFields.length);
        }
    }
    
    private int extendedCompare(IDisplaySet ds1, IFrameObjectData fod1, IDisplaySet ds2, IFrameObjectData fod2) {
        int result = 0;
        // New evaluables are built on every call, each pairing a representative frame with its
        // display set for resolveString.
        DisplaySetEvaluable dse1 = new DisplaySetEvaluable(fod1, ds1);
        DisplaySetEvaluable dse2 = new DisplaySetEvaluable(fod2, ds2);
        for(int i = 0; i < sortFields.length; i ++){
            int tag = sortFields[i].getTag();
            if(displaySetTags.contains(tag)) {
                String s1 = dse1.resolveString(tag);
                String s2 = dse2.resolveString(tag);
                String orderName = sortFields[i].getCustomOrderName();
                // containsOrder is checked first because getOrder returns null for an unknown
                // name. An empty or unregistered name falls back to stringCompare with the field's
                // data type.
                if(orderName != null && orderName.length() > 0 && CustomSortOrderRegistry.getInstance().containsOrder(orderName)) {
                    CustomSortOrder customOrder = CustomSortOrderRegistry.getInstance().getOrder(orderName);
                    result = CompareUtils.compareAdvanced(customOrder.lookupIndex(s1), customOrder.lookupIndex(s2));
                }
                else {
                    result = stringCompare(s1, s2, dataTypes[i]);
                }
                // Only this branch negates for descending. Other fields go through the inherited
                // single-field compare over the range i to i+1.
                if (sortFields[i].getIsDescending()) {
                    result = -result;
                }
            }
            else {
                result = compare(fod1, fod2, i, i+1);
            }
            // The first non-zero field decides. If field 0 yields 0 and field 1 yields -1, -1 is
            // returned without evaluating field 2. If all fields are equal, the result is 0.
            if(result != 0) {
                return result;
            }
        }
        return result;
    }
}
