package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.hap.pacs.data.AttributesSizeEstimationUtils;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.List;

/**
 * Provides utility methods to estimate the size of an Attributes or an other
 * Data Object.
 *
 */
public class SizeEstimationUtils {

	/**
	 * Wraps the list so the shared attributes estimator can walk it; includeHTML is passed through
	 * unchanged.
	 */
	public static long estimateSize(List<IObjectInfo> data, boolean includeHTML) {
		return AttributesSizeEstimationUtils.estimateSize(new ObjectInfoCollection(data), includeHTML);
	}

}
