package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.tools.CompareUtils;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders {@link IStudyGroup}s in descending order of their {@linkplain IStudyGroup#getEarliestStudyDateTime() earliest study date/time}.
 *
 */
public enum StudyGroupComparator implements Comparator<IStudyGroup<?>>
{
	INSTANCE;

	@Override
	public int compare(IStudyGroup<?> study1, IStudyGroup<?> study2)
	{
		Date date1 = study1.getEarliestStudyDateTime();
		Date date2 = study2.getEarliestStudyDateTime();

		// Arguments are swapped to sort newest first; null handling is left to compareAdvanced.
		int result = CompareUtils.compareAdvanced(date2, date1);

		if (result == 0)
		{
			// compare by identifier, if date/time is even
			// reverse sort is intended (thus, invert)
			result = study2.getIdentifier().compareTo(study1.getIdentifier());
		}

		return result;
	}
}
