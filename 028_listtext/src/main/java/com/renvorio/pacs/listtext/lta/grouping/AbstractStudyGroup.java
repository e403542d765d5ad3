package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IStudy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.Tag;

/**
 * <p>Base class for any {@link IStudyGroup}.
 * </p>
 * <p>The passed {@link IStudy Studies} are sorted by {@link IStudy#getAttributes() attributes}' {@link Tag#StudyInstanceUID StudyInstanceUID}.
 * In order to obtain a deterministic {@linkplain #getIdentifier() key} for a collection of {@link IStudy Studies},
 * the Studies are sorted before returning them by {@link #getStudies()}.
 * For that reason, Studies itself should be unmodifyable.
 * </p>
 * <p>
 * For a group comprised of a single Study, each value returned by this interface must be the same as the backing {@link IStudy}.
 * </p>
 *
 */
public abstract class AbstractStudyGroup<T extends IStudy> implements IStudyGroup<T>
{
	/** Identifies the group/key generated from all StudyInstanceUIDs sorted ascendingly. */
	private final String identifier;

	/** Identifies the group name. Intended only for display purposes. */
	private final String groupName;

	/** The sorted, immutable collection of studies. */
	private final List<T> studies;

	/** Caches the date/time range of this collection of studies. */
	private DateRange studyDateTimeRange;

	/** Caches the date/time range of this collection of studies as formatted string. */
	private String studyDateTimeString;

	/** Caches the date range of this collection of studies as formatted string. */
	private String studyDateString;

	/** Caches the modalities available in the contained studies. */
	private Set<String> modalitiesInStudy;

	/**
	 * Initializes a new study group with studies.
	 *
	 * @param groupName the group's name for human readers.
	 * @param studies the studies belonging to this group.
	 */
	protected AbstractStudyGroup(String groupName, List<T> studies)
	{
		//Sort the StudyInstanceUIDs to make sure the same identifier gets generated for the same set of studies.
		ArrayList<T> sortedStudies = new ArrayList<>(studies);
		// Sorting a copy leaves the caller's list untouched; the throwaway ArrayList is then
		// wrapped as the group's own list.
		Collections.sort(sortedStudies, StudiesByStudyInstanceUIDComparator.INSTANCE);
		
		// Must run after sorting so getStudies order and the key agree; with an empty list this
		// hashes an empty string instead of failing.
		this.identifier = IStudyGroup.compileStudyGroupIdentifier(sortedStudies);
		this.groupName = groupName;
		// The unmodifiable wrapper over a private copy keeps the group immutable, as the caching
		// fields depend on it.
		this.studies = Collections.unmodifiableList(sortedStudies);
	}

	/**
	 * @return The identifier of the group. An <code>AbstractStudyGroup</code> has an identfier that encodes all contained studies.
	 *
	 * @see #AbstractStudyGroup(String, List)
	 */
	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * @return The name of the group for human readers.
	 */
	@Override
	public String getGroupName()
	{
		return groupName;
	}

	/**
	 * @return The name of the group's for human readers.
	 */
	@Override
	public String getGroupDescription()
	{
		return getGroupName();
	}

	/**
	 * @see AbstractStudyGroup#AbstractStudyGroup(String, List)
	 */
	@Override
	public List<T> getStudies()
	{
		return studies;
	}

	/**
	 * @return <code>true</code> if this group does not contain any studies; Otherwise <code>false</code>.
	 */
	@Override
	public boolean isEmpty()
	{
		return studies.isEmpty();
	}

	/**
	 * @see AbstractStudyGroup#AbstractStudyGroup(String, List)
	 */
	@Override
	public int getStudyCount()
	{
		return studies.size();
	}

	/**
	 * @param studyInstanceUID The StudyInstanceUID to check. Must not be <code>null</code>.
	 */
	@Override
	public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID)
	{
		for(T study : studies)
		{
			// A study with a null StudyInstanceUID throws here; a null argument just returns
			// false.
			if(study.getStudyInstanceUID().equals(studyInstanceUID))
				return true;
		}
		return false;
	}

	/**
	 * @return The date of the oldest study within this group. May be <code>null</code>.
	 * @see IStudyGroup#getEarliestStudyDateTime()
	 */
	@Override
	public Date getEarliestStudyDateTime()
	{
		// Never returns a null range object, only possibly a null start date.
		return getStudyDateTimeRange().getStartDate();
	}

	private DateRange getStudyDateTimeRange()
	{
		// Lazy cache without synchronisation; concurrent callers may each compute it, but the
		// result is the same because the studies are immutable.
		if (studyDateTimeRange == null)
		{
			this.studyDateTimeRange = findStudyDateTimeRange();
		}
		return studyDateTimeRange;
	}

	/**
	 * Finds the oldest & newest dates of all studies contained in this group.
	 */
	private DateRange findStudyDateTimeRange() {
		Date earliestDateTime = null;

		Date latestDateTime = null;

		for (T study : studies)
		{
			Attributes dataset = study.getAttributes();
			// Studies without a StudyDate value are skipped entirely, so they never widen or null
			// out the range.
			if (dataset.containsValue(Tag.StudyDate))
			{
				Date studyDate = DateTimeUtils.getStudyDateTime(dataset);
				// apply null value on first date value, if study date is null, keep smaller date, apply else null
				if (earliestDateTime == null || (studyDate != null && earliestDateTime.after(studyDate)))
				{
					// A null studyDate is only taken while earliest is still null; a later real
					// date then replaces it.
					earliestDateTime = studyDate;
				}

				// apply any value on first date value, if study date is null, keep later date
				if (latestDateTime == null || (studyDate != null && latestDateTime.before(studyDate)))
				{
					// Same rule for the end date: null is kept only until the first non-null date,
					// which then grows as later dates appear.
					latestDateTime = studyDate;
				}
			}
		}

		// With no dated studies both ends are null, which the string methods turn into "".
		return new DateRange( earliestDateTime, latestDateTime );
	}
 
	/**
	 * @see IStudyGroup#getDateTimeString()
	 */
	@Override
	public String getDateTimeString()
	{
		// An empty string is cached too, so a group without dates computes this only once.
		if (studyDateTimeString == null)
		{
			studyDateTimeString = compileStudyDateTimeString(DateTimeUtils::formatDateTimeRange);
		}
		return studyDateTimeString;
	}

	/**
	 * @see IStudyGroup#getDateString()
	 */
	@Override
	public String getDateString()
	{
		if (studyDateString == null)
		{
			studyDateString = compileStudyDateTimeString(DateTimeUtils::formatShortDateRange);
		}
		return studyDateString;
	}

	/**
	 * Formats the range of the earliest & latest date and time in this group of studies to a string.
	 *
	 * @param dateRangeFormatter A function converting two dates into a string representation of the date range.
	 * @return A string representation of the range formated by the passed function.
	 */
	private String compileStudyDateTimeString(BiFunction<Date, Date, String> dateRangeFormatter)
	{
		final DateRange range = getStudyDateTimeRange();
		Date oldestDate = range.getStartDate();
		Date latestDate = range.getEndDate();

		if (oldestDate == null || latestDate == null)
		{
			// Either end being null yields "", as the interface requires for a missing
			// StudyDateTime.
			return "";
		}

		return dateRangeFormatter.apply(oldestDate, latestDate);
	}

	/**
	 * Returns the modalities available in all contained studies.
	 * So it's the summary of modalities of all contained studies.
	 */
	@Override
	public Set<String> getModalitiesInStudy()
	{
		if (modalitiesInStudy == null)
		{
			// LinkedHashSet drops duplicates but keeps first-seen order, giving modalities in
			// study order as IStudyGroup promises.
			Set<String> modalities = new LinkedHashSet<>();
			for (T study : studies)
			{
				modalities.addAll(study.getModalitiesInStudy());
			}
			modalitiesInStudy = Collections.unmodifiableSet(modalities);
		}
		return modalitiesInStudy;
	}

	/**
	 * @return The StudyInstanceUIDs of all contained studies, joined using ";" as delimiter.
	 */
	@Override
	public String toString()
	{
		return studies.stream().map(IStudy::getStudyInstanceUID).collect(Collectors.joining(";")); //$NON-NLS-1$
	}

	/**
	 * Compares two {@link IStudy studies} by their StudyInstanceUIDs.
	 */
	private enum StudiesByStudyInstanceUIDComparator implements Comparator<IStudy>
	{
		INSTANCE;

		@Override
		public int compare(IStudy study1, IStudy study2)
		{
			// Plain String order, so "1.10" sorts before "1.9"; this order, not numeric order,
			// defines the key.
			return study1.getStudyInstanceUID().compareTo(study2.getStudyInstanceUID());
		}
	}
}
