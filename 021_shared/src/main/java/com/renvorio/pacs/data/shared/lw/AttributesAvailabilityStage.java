package com.renvorio.pacs.data.shared.lw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declaration order is the order of increasing availability; lowerThan, greaterOrEqualThan and the
 * range lists all depend on it.
 */
public enum AttributesAvailabilityStage {

	/**
	 * Tag load stage: attributes from the DICOM file required for querying: 
	 * patient ID, birth date / age, study ID and accession number, study date,
	 * next level IDs:<br/>
	 * study -> study UID, <br/>
	 * series -> series UID,<br/>
	 * image -> instance UID and frame number
	 */
	BASIC_QUERY_DATA,

	/**
	 * Tag load stage: everything from meta informations and file header except
	 * large VRs (pixel data, overlays) and tags over 0x03000000<br/>
	 * This stage is fulfilled when 'generic headers' are available
	 */
	FULL_HEADER_EXCEPT_LARGE_TAGS,

	/**
	 * Tag load stage: everything from meta informations and file header<br/>
	 * Except: pixel data, overlays and private tags marked with large VR
	 * (OW/OB)
	 */
	FULL_HEADER_COMPLETE,

	/** tag load stage: all DICOM attributes */
	POST_PIXEL_HEADER_COMPLETE;

	private static List<AttributesAvailabilityStage> NO_STAGES = Collections.emptyList();

	/**
	 * Must be initialized before the cached ranges below, because valuesInternal reads it during
	 * static initialization.
	 */
	private static AttributesAvailabilityStage[] ALL_STAGES = values();

	private static List<AttributesAvailabilityStage> STAGES_FROM_0_TO_1 = valuesInternal(0, 1);

	private static List<AttributesAvailabilityStage> STAGES_FROM_0_TO_2 = valuesInternal(0, 2);

	private static List<AttributesAvailabilityStage> STAGES_FROM_0_TO_3 = valuesInternal(0, 3);

	private static List<AttributesAvailabilityStage> STAGES_FROM_1_TO_2 = valuesInternal(1, 2);

	private static List<AttributesAvailabilityStage> STAGES_FROM_1_TO_3 = valuesInternal(1, 3);

	private static List<AttributesAvailabilityStage> STAGES_FROM_2_TO_3 = valuesInternal(2, 3);

	public boolean lowerThan(AttributesAvailabilityStage stageToCompare) {
		return compareTo(stageToCompare) < 0;
	}

	public boolean greaterOrEqualThan(AttributesAvailabilityStage stageToCompare) {
		return compareTo(stageToCompare) >= 0;
	}

	/**
	 * Returns the stages after fromExcluding up to and including toIncluding. For example,
	 * (BASIC_QUERY_DATA, FULL_HEADER_COMPLETE) gives FULL_HEADER_EXCEPT_LARGE_TAGS and
	 * FULL_HEADER_COMPLETE. Equal arguments give an empty list.
	 */
	public static List<AttributesAvailabilityStage> values(AttributesAvailabilityStage fromExcluding,
			AttributesAvailabilityStage toIncluding) {
		// A reversed range returns the shared empty list rather than reaching a negative size.
		if (toIncluding.lowerThan(fromExcluding))
			return NO_STAGES;
		int fromIndex = fromExcluding.index();
		int toIndex = toIncluding.index();

		// Non-empty ranges reuse the precomputed lists; every returned list is unmodifiable.
		if (fromIndex == 0 && toIndex == 1)
			return STAGES_FROM_0_TO_1;
		if (fromIndex == 0 && toIndex == 2)
			return STAGES_FROM_0_TO_2;
		if (fromIndex == 0 && toIndex == 3)
			return STAGES_FROM_0_TO_3;
		if (fromIndex == 1 && toIndex == 2)
			return STAGES_FROM_1_TO_2;
		if (fromIndex == 1 && toIndex == 3)
			return STAGES_FROM_1_TO_3;
		if (fromIndex == 2 && toIndex == 3)
			return STAGES_FROM_2_TO_3;

		return valuesInternal(fromIndex, toIndex);
	}

	/**
	 * Takes indices rather than stages; element i is ALL_STAGES[fromExcluding + i + 1].
	 */
	private static List<AttributesAvailabilityStage> valuesInternal(int fromExcluding, int toIncluding) {
		int size = toIncluding - fromExcluding;
		List<AttributesAvailabilityStage> listOfStages = new ArrayList<AttributesAvailabilityStage>(size);
		for (int i = 0; i < size; i++) {
			listOfStages.add(ALL_STAGES[fromExcluding + i + 1]);
		}
		return Collections.unmodifiableList(listOfStages);
	}

	/**
	 * Matches ordinal(); the -1 fallback is not reached for any constant.
	 */
	private int index() {
		for (int i = 0; i < ALL_STAGES.length; i++) {
			if (equals(ALL_STAGES[i])) {
				return i;
			}
		}

		return -1;
	}

}
