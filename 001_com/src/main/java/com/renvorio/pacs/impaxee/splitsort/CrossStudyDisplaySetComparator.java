/*
 * Orders display sets across study groups. Sets in the same group are compared by that group's
 * split-and-sort comparator. Sets from different groups are ordered by the groups' earliest study
 * date, then by group identifier. Per-group comparators come from SplitAndSortEngine on first need
 * and are cached by identifier for the life of this object.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.runtime.SplitAndSortEngine;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Comparator for {@link IDisplaySet} from different Studies (GroupStudies) according to used Split and Sort setting.
 */
public class CrossStudyDisplaySetComparator implements Comparator<IDisplaySet> {
    
    
    private final Map<String, DisplaySetComparator> comparatorsPerStudyGroup = new HashMap<String, DisplaySetComparator>();
    
    
    public CrossStudyDisplaySetComparator() {
        this(null);
    }

    /**
     * Entries from defaults are copied into the cache, so those groups never need the engine
     * lookup.
     */
    public CrossStudyDisplaySetComparator(Map<String, DisplaySetComparator> defaults) {
        if(defaults != null) {
            comparatorsPerStudyGroup.putAll(defaults);
        }
    }

    
    @Override
    public int compare(IDisplaySet ds1, IDisplaySet ds2) {
        IStudyDataGroup group1 = ds1.getStudyGroup();
        IStudyDataGroup group2 = ds2.getStudyGroup();
        String identifier1 = group1.getIdentifier();
        String identifier2 = group2.getIdentifier();
        if(CompareUtils.equals(identifier1, identifier2)) {
            DisplaySetComparator comparator = comparatorsPerStudyGroup.get(identifier1);
            if(comparator == null) {
                // The cached comparator for a group is built from the first display set compared
                // in it, using its representative frame and the group's grouped flag.
                comparator = SplitAndSortEngine.getInstance().getDisplaySetComparator(ds1.getOneObject(), group1.isGrouped());
                comparatorsPerStudyGroup.put(identifier1, comparator);
            }
            return comparator.compare(ds1, ds2);
        }
        else {
            Date d1 = group1.getEarliestStudyDateTime();
            Date d2 = group2.getEarliestStudyDateTime();
            // Arguments are passed as (second, first), which reverses compareAdvanced's order for
            // both the date and the identifier tie-break.
            int result = CompareUtils.compareAdvanced(d2, d1);
            if(result == 0) {
                result = CompareUtils.compareAdvanced(identifier2, identifier1);
            }
            return result;
        }
    }

}
