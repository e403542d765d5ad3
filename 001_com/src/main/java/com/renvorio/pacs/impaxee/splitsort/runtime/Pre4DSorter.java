/*
 * Orders runs of frames by the combined series date and time read from each run's first frame.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.dordarex.base.data.IFrameObjectData;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class Pre4DSorter implements Comparator<IFrameObjectData[]> {

    // Series Date (0008,0021) combined with Series Time (0008,0031)
    private static final long SERIES_DATE_AND_TIME = 0x0008002100080031L;

    @Override
    public int compare(IFrameObjectData[] o1, IFrameObjectData[] o2) {
	// Any exception, such as an empty run, makes the two runs compare as equal.
	// ObjectUtils.compare puts a null date before any non-null date.
	try {
	    Date d1 = o1[0].getDicomObject().getDate(SERIES_DATE_AND_TIME);

	    Date d2 = o2[0].getDicomObject().getDate(SERIES_DATE_AND_TIME);

	    return ObjectUtils.compare(d1, d2);
	} catch (Exception ex) {
	    return 0;
	}
    }

}
