/*
 * Base for local nodes. It supplies a cancellation flag, one fixed list of result filter tags
 * built from four per-level tag arrays, and a thread-safe count of damaged files. It reports no
 * source AET and no search tags.
 */
package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractLocalDataInfoNode extends AbstractDataInfoNode
implements IDataNodeErrorCounter {
	/**
	 * Set by cancelQuery and never cleared in this class. Volatile so a running query thread sees
	 * the change.
	 */
	protected volatile boolean cancel;
	protected IDataProviderIdentifier dni;
	
	/**
	 * The holder class is initialized on first access, so the list is built on the first
	 * getResultTags call. By then the outer class's static arrays, declared further down, are
	 * already set.
	 */
	private static class LazyHolderResultTags {
		private static final List<FilterTag> RESULT_FILTER_TAGS = createResultTags(); 

	    private static List<FilterTag> createResultTags() {
	        List<FilterTag> resultFilterTags = new ArrayList<FilterTag>();
			{
				// Tags are appended in patient, study, series and image order, one FilterTag per
				// array entry.
				createFilterTags(resultFilterTags, PATIENT_RESULT_TAGS, FilterLevel.Patient);
				createFilterTags(resultFilterTags, STUDY_RESULT_TAGS, FilterLevel.Study);				
				createFilterTags(resultFilterTags, SERIES_RESULT_TAGS, FilterLevel.Series);
				createFilterTags(resultFilterTags, IMAGE_RESULT_TAGS, FilterLevel.Image);				
			}
			return resultFilterTags;
	    }
	}

	/**
	 * Atomic so concurrent incrementErrorCounter calls are not lost.
	 */
	protected AtomicInteger numberOfDamagedFiles = new AtomicInteger(0);
	
	public AbstractLocalDataInfoNode(IDataProviderIdentifier dni){
		// The identifier must be non-null, since its name becomes the node name.
		super(dni.getName());
		this.dni = dni;
	}

	@Override
	public String getSourceAET() {
		return null;
	}

	@Override
	public IDataProviderIdentifier getIdentifier() {
		return dni;
	}

	@Override
	public List<FilterTag> getSearchTags() {
		// not supported for local searches
		// may be overwritten by subclasses
		return null;
	}

	@Override
	public void cancelQuery() {
		cancel = true;
	}

	@Override
	public List<FilterTag> getResultTags() {
		// Every call returns the same list instance, which all instances of every subclass share.
		return LazyHolderResultTags.RESULT_FILTER_TAGS;
	}
	
	private static final int[] PATIENT_RESULT_TAGS = {
		0x00100010, 0x00100020, 0x00100021, 0x00100040,
		0x00100030, 0x00201200, 0x00201202, 0x00201204
	};
	
	private static final int[] STUDY_RESULT_TAGS = {
		0x00080020, 0x00080030, 0x00080050, 0x00200010,
		0x00080061, 0x00080090, 0x00081030, 0x00201206,
		0x00201208		
	};
	
	private static final int[] SERIES_RESULT_TAGS = {
		0x00080060, 0x00200011, 0x00201209
	};
	
	private static final int[] IMAGE_RESULT_TAGS = {
		0x00200013, 0x00280010, 0x00280011, 0x00280100,
		0x00280008,	0x00700080, 0x00700081, 0x00700082,
		0x00700083, 0x0040A491, 0x0040A493, 0x00080023,
		0x00080033,	0x0040A032
	};
	
	private static void createFilterTags(List<FilterTag> ftl, int[] tags, FilterLevel fl) {
		for (int t : tags) {
			ftl.add(FilterTag.createDicomFilterTag(t, fl));
		}
	}

	@Override
	public void resetErrorCounter() {
		numberOfDamagedFiles.set(0);
	}

	@Override
	public void incrementErrorCounter() {
		numberOfDamagedFiles.incrementAndGet();
	}

	@Override
	public int getNumberOfDamagedFiles() {
		return numberOfDamagedFiles.get();
	}
	
}
