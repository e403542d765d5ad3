package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.lw.IModalitiesInStudyProvider;
import com.renvorio.pacs.data.shared.lw.IStudy;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dcm4che3.util.UIDUtils;

/**
 * <p>
 * An {@link IStudyGroup} combines one or more {@link IStudy studies}.
 * It holds an identifier which is a key to be used by any implementation of the interface to uniquely identify the group of studies.
 * An {@link IStudyGroup} must be immutable!
 * </p><p>
 * In order to obtain a deterministic {@linkplain #getIdentifier() key} for a collection of {@link IStudy Studies},
 * the Studies are sorted by their StudyInstanceUID using {@link String#compareTo(String)} (ascending) before returning them by {@link #getStudies()}.
 * For that reason, Studies itself should be unmodifiabble.
 * </p><p>
 * For an {@link IStudyGroup} comprised of a single Study, each value returned by this interface must be the same as the backing {@link IStudy}.
 * </p>
 *
 */
public interface IStudyGroup<T extends IStudy> extends IModalitiesInStudyProvider
{
	/**
	 * Generates a key to uniquely identify a group of studies.
	 * If <code>studies</code> contains one single study, that study's {@linkplain IStudy#getStudyInstanceUID() StudyInstanceUID} will be returned.
	 * Otherwise, all the {@linkplain IStudy#getStudyInstanceUID() StudyInstanceUIDs} will be sorted ascending and be hashed using
	 * {@link UIDUtils#createNameBasedUID(byte[])}.
	 *
	 * @param studies A collection of {@link IStudy studies}. Must not be <code>null</code> or empty.
	 * @return A non empty string that can be used as a key to identify the passed collection of studies.
	 */
	static <S extends IStudy> String compileStudyGroupIdentifier(List<S> studies)
	{
		// A single study keeps its own UID as key so singleton groups match the plain study, as
		// the class contract demands.
		if(studies.size() == 1)
			return studies.get(0).getStudyInstanceUID();
		// An empty list falls through here and yields the hash of an empty string rather than an
		// error.
		return compileStudyGroupIdentifier(studies.stream().map(IStudy::getStudyInstanceUID));
	}

	/**
	 * Generates a key to uniquely identify a group of studies.
	 * If <code>studyInstanceUIDs</code> contains one single element, that StudyInstanceUID will be returned.
	 * Otherwise, all the StudyInstanceUIDs will be sorted ascending and be hashed using
	 * {@link UIDUtils#createNameBasedUID(byte[])}.
	 *
	 * @param studyInstanceUIDs An array of StudyInstanceUIDs. Must not be <code>null</code> or empty.
	 * @return A non empty string that can be used as a key to identify the studies with the specified StudyInstanceUIDs.
	 */
	static String compileStudyGroupIdentifier(String[] studyInstanceUIDs)
	{
		if(studyInstanceUIDs.length == 1)
			return studyInstanceUIDs[0];
		// Must yield the same key as the List overload for the same UIDs; both share the private
		// hashing method.
		return compileStudyGroupIdentifier(Arrays.stream(studyInstanceUIDs));
	}

	/** Compiles a study group identifier using all passed StudyInstanceUIDs sorted ascendingly and hashed using {@link UIDUtils#createNameBasedUID(byte[])}. */
	private static String compileStudyGroupIdentifier(Stream<String> studyInstanceUIDs)
	{
		// Sorting here makes the key independent of input order, so {B, A} and {A, B} give the
		// same UID. Joining with "." before UTF-8 encoding and name-based hashing must stay
		// unchanged, or stored group keys will no longer match.
		return UIDUtils.createNameBasedUID(studyInstanceUIDs.sorted().collect(Collectors.joining(".")).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
	}

	/**
	 * Returns an identifier that uniquely identifies the group of studies.
	 * In case there is only one study, its {@linkplain IStudy#getStudyInstanceUID() StudyInstanceUID} must be returned.
	 * Otherwise, the result is undefined, but must not be <code>null</code>.
	 *
	 * @see #compileStudyGroupIdentifier(List)
	 * @see #compileStudyGroupIdentifier(String[])
	 */
	String getIdentifier();

	/**
	 * @return The name of the group for human readers. May be <code>null</code> for groups of only one study.
	 * @see #getGroupDescription()
	 */
	String getGroupName();

	/**
	 * @return The name of the group for human readers. {@link #getGroupName()} may be <code>null</code> for ungrouped singleton studies,
	 * so there must be a non null description fitting to any {@link IStudyGroup}.
	 * @see #getGroupName()
	 */
	String getGroupDescription();

	/**
	 * @return All {@link IStudy studies} of this study group.
	 */
	List<T> getStudies();

	/**
	 * @return <code>true</code> if this group does not contain any studies; Otherwise <code>false</code>.
	 */
	boolean isEmpty();

	/**
	 * @return The size of all {@link IStudy studies} of this study group.
	 */
	int getStudyCount();

	/**
	 * @param studyInstanceUID The StudyInstanceUID to check. Must not be <code>null</code>.
	 * @return <code>true</code> if this group contains any {@link IStudy} with the passed StudyInstanceUID; Otherwise <code>false</code>.
	 */
	boolean containsStudyWithStudyInstanceUID(String studyInstanceUID);

	/**
	 * @return The date of the oldest study within this group. May be <code>null</code>.
	 * @see #getStudies()
	 */
	Date getEarliestStudyDateTime();

	/**
	 * Compiles a string representation for StudyDate and StudyTime of all studies reflecting the range (oldest/earliest date to newest/latest date).
	 *
	 * @return The string for the formatted StudyDate and StudyTime ranges or an empty string in case of a missing StudyDateTime value.
	 */
	String getDateTimeString();

	/**
	 * Compiles a string representation for StudyDate of all studies reflecting the range (oldest/earliest date to newest/latest date).
	 *
	 * @return The string for the formatted StudyDate ranges or an empty string in case of a missing StudyDate value.
	 */
	String getDateString();

	/**
	 * Returns the concatenated modalities available in all contained studies.
	 * The modalities are distinct and ordered by the sequence of the studies within this group.
	 *
	 * @see #getStudies()
	 */
	Set<String> getModalitiesInStudy();
}
