/*
 * Holds the DICOM attribute tags requested in C-FIND at patient, study, series and image level,
 * plus merged lists that combine a level with its parents. The static blocks build the merged
 * lists at class load. setRequiredTags may later extend the series and image lists, rebuild the
 * merged series list and TAGS, and release searchLock. The lists are sorted in place, so holders
 * of these arrays see the new order.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Defines DICOM attribute tags that should be returned when searching patients,studies, series and images.
 */
public class DicomCFindConst
{

	// Patient attributes tags
	//----------------------------------
	public static final int[] PATIENT_TAGS = new int[] {
			524293, 1048592, 1048608, 1048609, 1048640, 3671296, 1048624, 1048626,
			1057200, 1052672, 1052673, 1057120, 1064960, 1179680, 1179681, 1179696, 1179697, 1179712, 1179664, 1179714,
			2101760, 2101762, 2101764, 1057433, 3670784, 4206593, 1052674
	};
	//----------------------------------

	// Study attributes tags
	//----------------------------------
	public static final int[] STUDY_TAGS = new int[] {
			524293, 2097165, 524320, 524336, 524368, 2097168, 524385, 524432, 528432,
			3276810, 3293184, 2101766, 2101768, 528434, 528480, 528512, 2101360, 1074266380, 524374, 524372, 524386,
			1052688, 1052704, 1052720
	};
	//----------------------------------

	// Series Attributes tags
	//----------------------------------
	public static int[] SERIES_TAGS = new int[] {
			524293, 2097166, 528446, 524321, 524337, 524384, 2097169, 4194899, 1179744,
			1179762, 2101769, 3280946, 3280947, 524416, 528400, 528448, 1572885, 4390932, 528464
	};
	//----------------------------------

	// Nested tags as {sequence tag, item index, tag inside the item}
	public static final int[][] SERIES_NESTED_TAGS = new int[][]{
			{4194933, 0, 4198401},
			{4194933, 0, 4194313},
	};


	// Image attributes tags
	//----------------------------------
	public static int [] IMAGE_TAGS = new int[]{
			524293, 524312, 2097171, 524310, 4235331, 2621444, 2621456, 2621457, 2621448, 7340160,
			7340161, 524307, 4236433, 4236435, 524323, 524339, 4235314, 524372, 2097207, 2097202, 2621698, 2097234,
			2621488, 542113824, 2101313, 1572944, 524296, 1577248, 2097250, 1593601, 524322, 524330, 524338, 532753,
			4236149, 1375769136, 1375769129
	};


	/**
	 * Patient then study tags, built once; setRequiredTags never extends these two lists, so the
	 * length stays fixed. PATIENT_TAGS and STUDY_TAGS share a first value, so merged lists can
	 * hold a tag twice.
	 */
	public static final int[] STUDIES_MERGED_TAGS = new int[PATIENT_TAGS.length + STUDY_TAGS.length];
	static {
		int i = 0;
		for( int el: PATIENT_TAGS) {
			STUDIES_MERGED_TAGS[i++] = el;
		}

		for( int el: STUDY_TAGS) {
			STUDIES_MERGED_TAGS[i++] = el;
		}
	}


	public static int[] SERIES_MERGED_TAGS;
	static {
		// Runs after STUDIES_MERGED_TAGS is filled, because reinitTags sorts that array too.
		reinitTags();
	}



	/**
	 * Starts at one and reaches zero on the first setRequiredTags call; later calls leave it at
	 * zero.
	 */
	public static final CountDownLatch searchLock = new CountDownLatch(1);
	//----------------------------------
	public static int [][] TAGS = new int[][]{ PATIENT_TAGS, STUDY_TAGS, SERIES_TAGS, IMAGE_TAGS };
	/**
	 * These initializers run after the reinitTags call above and reassign the same array
	 * references it had set; both lists are ordered patient, study, series, image, matching the
	 * QueryRetrieveLevel level numbers.
	 */
	public static int [][][] NESTED_TAGS = new int[][][]{{},{},SERIES_NESTED_TAGS, {}};




	/**
	 * It initializes tags for dicom requests
	 */
	public static void setRequiredTags(Set<Integer> instanceTags, Set<Integer> seriesTags)
	{

		int pos;
		ALogger logger = ALogger.getLogger(DicomCFindConst.class);
		logger.info( "Required tags on series:" + seriesTags.size() + " and on image:" + instanceTags.size() + " added.");
		// Tags already requested are removed from the caller's sets, so the passed sets lose those
		// elements; the sizes logged above are taken before this step.
		for( int i=0; i<SERIES_TAGS.length; i++) {
			seriesTags.remove( SERIES_TAGS[i]);
		}

		if( !seriesTags.isEmpty())
		{
			pos = SERIES_TAGS.length;
			// Example: with 19 series tags and two new tags left in seriesTags, the array grows to
			// 21 and is re-sorted; it is replaced, so holders of the old reference keep the old
			// list.
			SERIES_TAGS = Arrays.copyOf( SERIES_TAGS, SERIES_TAGS.length + seriesTags.size());
			for( Integer el: seriesTags) {
				SERIES_TAGS[pos++] = el;
			}
			Arrays.sort( SERIES_TAGS);
		}

		for( int i=0; i<IMAGE_TAGS.length; i++) {
			instanceTags.remove( IMAGE_TAGS[i]);
		}

		if(  !instanceTags.isEmpty())
		{
			pos = IMAGE_TAGS.length;
			IMAGE_TAGS = Arrays.copyOf( IMAGE_TAGS, IMAGE_TAGS.length + instanceTags.size());
			for( Integer el: instanceTags) {
				IMAGE_TAGS[pos++] = el;
			}
			Arrays.sort( IMAGE_TAGS);
		}
		reinitTags();

		searchLock.countDown();
	}




	private static void reinitTags()
	{
		// Only the sequence tag of each nested triple is added, so the two nested entries add the
		// same sequence tag twice.
		SERIES_MERGED_TAGS = new int[PATIENT_TAGS.length + STUDY_TAGS.length + SERIES_TAGS.length + SERIES_NESTED_TAGS.length];

		int i = 0;
		for( int el: PATIENT_TAGS) {
			SERIES_MERGED_TAGS[i++] = el;
		}

		for( int el: STUDY_TAGS) {
			SERIES_MERGED_TAGS[i++] = el;
		}

		for( int el: SERIES_TAGS) {
			SERIES_MERGED_TAGS[i++] = el;
		}

		for( int[] el: SERIES_NESTED_TAGS) {
			SERIES_MERGED_TAGS[i++] = el[0];
		}


		TAGS = new int[][]{ PATIENT_TAGS, STUDY_TAGS, SERIES_TAGS, IMAGE_TAGS };
		NESTED_TAGS = new int[][][]{{},{},SERIES_NESTED_TAGS, {}};

		Arrays.sort( PATIENT_TAGS);
		Arrays.sort( STUDY_TAGS);
		Arrays.sort( SERIES_TAGS);
		Arrays.sort( IMAGE_TAGS);
		Arrays.sort( SERIES_MERGED_TAGS);
		Arrays.sort( STUDIES_MERGED_TAGS);
	}

}
