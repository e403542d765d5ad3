package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IStudy;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.dcm4che3.data.Tag;

/**
 * <p>{@link AbstractSingletonStudyGroup} is a base class for an {@link IStudyGroup} containing a single study.
 * This minimalistic implementation avoids the additional memory overhead and initialization effort of {@link AbstractStudyGroup}.
 * Such an {@link IStudyGroup} does not need a combined identifier or group name, as these can be directly derived from the contained study.
 *
 */
public abstract class AbstractSingletonStudyGroup<T extends IStudy> implements IStudyGroup<T>
{
	/**
	 * Always holds exactly one element, so isEmpty, getStudyCount and getStudy need no checks.
	 */
	private final List<T> studies;

	protected AbstractSingletonStudyGroup(T study)
	{
		// singletonList rejects add, remove and set, so the single study can never be replaced and
		// the identifier stays stable.
		studies = Collections.singletonList(study);
	}

	/**
	 * @return the StudyInstanceUID of the study.
	 */
	@Override
	public String getIdentifier()
	{
		// Matches IStudyGroup.compileStudyGroupIdentifier for a one-element list, so a singleton
		// and a multi-study group built from the same study yield the same key.
		return getStudy().getStudyInstanceUID();
	}

	/**
	 * There is no group name. Calls to this method will always return <code>null</code>.
	 * @see #getGroupDescription()
	 */
	@Override
	public String getGroupName()
	{
		return null;
	}

	/**
	 * @return the StudyDescription of the contained study.
	 */
	@Override
	public String getGroupDescription()
	{
		// May be null when the study carries no StudyDescription.
		return getStudy().getAttributes().getString(Tag.StudyDescription);
	}

	/**
	 * @see Collections#singletonList(Object)
	 */
	@Override
	public List<T> getStudies()
	{
		return studies;
	}

	/**
	 * @return {@link #getStudies()}.get(0)
	 */
	protected T getStudy()
	{
		return studies.get(0);
	}

	/**
	 * @param studyInstanceUID The StudyInstanceUID to check. Must not be <code>null</code>.
	 * @return <code>true</code> if and only if {@link #getIdentifier()}.equals(<var>studyInstanceUID</var>).
	 */
	@Override
	public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID)
	{
		// Calling equals on the identifier means a null argument returns false instead of
		// throwing.
		return getIdentifier().equals(studyInstanceUID);
	}

	/**
	 * @return <code>false</code>
	 */
	@Override
	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * @return <code>1</code>
	 */
	@Override
	public int getStudyCount()
	{
		return 1;
	}

	/**
	 * There is only one study in this group. The returned date is therefore the date of that study.
	 * @return The date/time of the contained study.
	 */
	@Override
	public Date getEarliestStudyDateTime()
	{
		// Not cached; the date is recomputed from the attributes on every call, including each
		// formatting call.
		return DateTimeUtils.getStudyDateTime(getStudy().getAttributes());
	}

	/**
	 * @return The formatted date/time of the contained study.
	 */
	@Override
	public String getDateTimeString()
	{
		return formatStudyDateTime(DateTimeUtils::dateTime2String);
	}

	/**
	 * @return The formatted date of the contained study.
	 */
	@Override
	public String getDateString()
	{
		return formatStudyDateTime(DateTimeUtils::date2ShortString);
	}

	/**
	 * Formats the StudyDateTime using the passed function.
	 *
	 * @param dateFormatter A function converting a date into a string representation.
	 * @return The string representation of the date formatted by the passed function, or an empty string if there is no date.
	 */
	private String formatStudyDateTime(Function<Date, String> dateFormatter)
	{
		Date studyDateTime = getEarliestStudyDateTime();
		if (studyDateTime == null)
			return ""; //$NON-NLS-1$
		return dateFormatter.apply(studyDateTime);
	}

	/**
	 * Returns the modalities available in the contained study.
	 * @see IStudy#getModalitiesInStudy()
	 */
	@Override
	public Set<String> getModalitiesInStudy()
	{
		return getStudy().getModalitiesInStudy();
	}

	/**
	 * @return {@link #getIdentifier()}
	 */
	@Override
	public String toString()
	{
		// Only the UID is printed, unlike AbstractStudyGroup, which joins the UIDs with ";".
		return getIdentifier();
	}
}
