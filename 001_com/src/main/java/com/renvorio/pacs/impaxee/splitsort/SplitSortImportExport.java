package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.descriptors.DescriptorsImportExport;
import com.renvorio.pacs.impaxee.descriptors.IDescriptorIDReference;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO to compile Split&Sort information into one bean.
 * It is used for Import/Export. It guarantees that all
 * necessary DescriptorTables are included (through the
 * functionality in {@link DescriptorsImportExport}).
 */
public class SplitSortImportExport extends DescriptorsImportExport {

	private SplitAndSort splitAndSort = new SplitAndSort();

	public void setSplitAndSort(SplitAndSort splitAndSort) {
		this.splitAndSort = splitAndSort;
	}

	public SplitAndSort getSplitAndSort() {
		return splitAndSort;
	}

	/**
	 * Gathers the conditional split, display set sort and image sort criteria, exports their
	 * descriptors, then stores the split and sort for export.
	 */
	public void exportSplitAndSort(SplitAndSort splitSort) {
		List<IDescriptorIDReference> descriptorsToExport = new ArrayList<>();
		descriptorsToExport.addAll(splitSort.conditionalSplitCriteria());
		descriptorsToExport.addAll(splitSort.conditionalSortDisplaySetsCriteria());
		descriptorsToExport.addAll(splitSort.conditionalSortImagesCriteria());
		exportDescriptors(descriptorsToExport);
		setSplitAndSort(splitSort);
	}

}
