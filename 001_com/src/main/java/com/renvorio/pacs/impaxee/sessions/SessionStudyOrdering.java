package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.StudyGroupSessionRepresentation;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;

/**
 * Represents the layout of all studies on a hanging.
 */
class SessionStudyOrdering implements Iterable<StudyGroupSessionRepresentation> {

	/**
	 * Holds the current group-based layout, with one entry for the base study and one per relevant
	 * prior. It is null when a dataset held only the legacy UID list.
	 */
	private final StudyGroupSessionRepresentation[] studyOrdering;
	/**
	 * Holds a flat list of study instance UIDs that is written alongside the group layout. It may
	 * be null when read from a dataset.
	 */
	private final String[] legacyStudyOrdering;
	/**
	 * Drawn from the group identifiers when present, otherwise from the legacy UIDs, so that
	 * indexOf can answer against whichever form exists.
	 */
	private final String[] identifiersInStudyLoadOrder;

	private SessionStudyOrdering(StudyGroupSessionRepresentation[] studyOrdering, String[] legacyStudyOrdering) {
		this.studyOrdering = studyOrdering;
		this.legacyStudyOrdering = legacyStudyOrdering;

		if (studyOrdering == null) {
			this.identifiersInStudyLoadOrder = legacyStudyOrdering;
		} else {
			this.identifiersInStudyLoadOrder = Arrays.stream(studyOrdering)
					.map(StudyGroupSessionRepresentation::getIdentifier)
					.toArray(String[]::new);
		}
	}

	/**
	 * Retrieves the layout of all possible studies from the passed {@code hanging}.
	 *
	 * @param hanging hanging
	 * @return {@link SessionStudyOrdering} with the ordering structure of the hanging
	 */
	static SessionStudyOrdering create(IHanging hanging) {
		IStudyContainer container = hanging.getStudyContainer();
		// Studies inside each group are sorted by their position in the runtime's study ordering
		// before their UIDs are recorded.
		Comparator<IStudy> studyComparator = new StudyOrderingComparator(hanging.getSplitAndSortRuntime().getStudyOrdering());

		// Index 0 holds the base study and index i+1 holds prior i. With 2 relevant priors the
		// array length is 3.
		StudyGroupSessionRepresentation[] studyOrdering = new StudyGroupSessionRepresentation[container.getRelevantPriorCount() + 1];
		List<String> legacyStudyOrdering = new ArrayList<>(); // write both new objects and study instance UIDs

		IStudyDataGroup baseStudy = container.getBaseStudy();
		studyOrdering[0] = StudyGroupSessionRepresentation.create(baseStudy);
		addStudyInstanceUIDs(baseStudy, studyComparator, legacyStudyOrdering);

		for (int priorIndex = 0; priorIndex < container.getRelevantPriorCount(); ++priorIndex) {
			IStudyInfoGroup prior = container.getPriorInfo(priorIndex);

			// Each prior is assumed to be an IStudyGroup; any other IStudyInfoGroup makes this
			// cast throw ClassCastException.
			studyOrdering[priorIndex + 1] = StudyGroupSessionRepresentation.create((IStudyGroup) prior);

			addStudyInstanceUIDs((IStudyGroup) prior, studyComparator, legacyStudyOrdering);
		}
		return new SessionStudyOrdering(studyOrdering, legacyStudyOrdering.toArray(new String[0]));
	}

	/**
	 * Deserializes {@link SessionStudyOrdering} from a DICOM S/T dataset.
	 *
	 * @param dataset dataset
	 * @return {@link SessionStudyOrdering} read from the passed {@code dataset} or {@code null}, if it is non-existent.
	 */
	static SessionStudyOrdering create(Attributes dataset) {
		final StudyGroupSessionRepresentation[] studyOrdering;
		// The group sequence and the legacy UID list are read independently, so a dataset may
		// carry either one, both, or neither.
		if (dataset.contains("DORDAREX", 2687075)) {
			studyOrdering = StudyGroupSessionRepresentation.create(dataset.getSequence("DORDAREX", 2687075));
		} else {
			studyOrdering = null;
		}

		final String[] legacyStudyOrdering;
		if (dataset.contains("DORDAREX", 2687060)) {
			legacyStudyOrdering = dataset.getStrings("DORDAREX", 2687060);
		} else {
			legacyStudyOrdering = null;
		}

		// Returning null here means the dataset has no ordering at all. The constructor must never
		// see both values as null, because indexOf would then break.
		if (studyOrdering == null && legacyStudyOrdering == null) {
			return null;
		}
		return new SessionStudyOrdering(studyOrdering, legacyStudyOrdering);
	}

	/**
	 * Creates a copy of {@code other}.
	 *
	 * @param other object to copy
	 * @return copy of {@code other}
	 */
	static SessionStudyOrdering copy(SessionStudyOrdering other) {
		if (other == null) {
			return null;
		}
		// The copy is shallow: the arrays are new, but the representation objects inside them are
		// shared with the original.
		return new SessionStudyOrdering(copyArray(other.studyOrdering), copyArray(other.legacyStudyOrdering));
	}

	private static <T> T[] copyArray(T[] array) {
		if (array == null) {
			return null;
		}
		return Arrays.copyOf(array, array.length);
	}

	private static <T extends IStudy> void addStudyInstanceUIDs(IStudyGroup<T> group, Comparator<IStudy> studyComparator, List<String> result) {
		List<IStudy> studies = new ArrayList<>(group.getStudies());
		studies.sort(studyComparator);
		studies.forEach(study -> result.add(study.getStudyInstanceUID()));
	}

	/**
	 * Serializes this object to the passed DICOM dataset.
	 *
	 * @param dataset dataset to write this object to
	 */
	void writeTo(Attributes dataset) {
		// Both forms are written whenever they are present, so datasets stay readable by code that
		// only understands the legacy UID list.
		if (this.studyOrdering != null) {
			Sequence sequence = dataset.ensureSequence("DORDAREX", 2687075, this.studyOrdering.length);
			for (StudyGroupSessionRepresentation group : this.studyOrdering) {
				sequence.add(group.toDataset());
			}
		}
		if (this.legacyStudyOrdering != null) {
			dataset.setString("DORDAREX", 2687060, VR.UI, this.legacyStudyOrdering);
		}
	}

	/**
	 * Iterates over all studies of the hanging in the given ordering.
	 *
	 * @return {@link Iterator} for this object
	 */
	@Override
	public Iterator<StudyGroupSessionRepresentation> iterator() {
		// When only legacy UIDs exist, a representation is built from each UID, one per study.
		// This gives one entry per study rather than one per group.
		if (this.studyOrdering == null) {
			return IteratorUtils.transformedIterator(
					IteratorUtils.arrayIterator(this.legacyStudyOrdering),
					studyInstanceUID -> StudyGroupSessionRepresentation.create(studyInstanceUID));
		}
		return IteratorUtils.arrayIterator(this.studyOrdering);
	}

	/**
	 * Retrieves the zero-based index of the passed {@code group} in this object.
	 *
	 * @param group group
	 * @return zero-based index of the passed {@code group} in this object or {@code -1}, if it is not in this object
	 */
	int indexOf(IStudyDataGroup group) {
		return ArrayUtils.indexOf(this.identifiersInStudyLoadOrder, group.getIdentifier());
	}

	/**
	 * Retrieves the maximum number of studies that can be included in this object.
	 *
	 * @return maximum number of studies that can be included in this object
	 */
	int getMaximumStudyLoadOrder() {
		// This is the number of stored entries. In legacy form that counts studies; in group form
		// it counts groups.
		if (this.studyOrdering == null) {
			return this.legacyStudyOrdering.length;
		}
		return this.studyOrdering.length;
	}

	/**
	 * Creates a version of this object which includes only those studies and study groups that are included in the {@code usedStudyFilter}.
	 *
	 * @param usedStudyFilter {@link SessionStudyFilter} instance to determine which studies or study groups should be included in the result
	 * @param splitAndSortRuntime {@link SessionSplitAndSortRuntime} instance to retrieve studies from that are not in this ordering
	 * @return filtered {@link SessionStudyOrdering} instance
	 */
	SessionStudyOrdering filter(SessionStudyFilter usedStudyFilter, SessionSplitAndSortRuntime splitAndSortRuntime) {
		// The same filter runs over both forms. Each call gets its own copy of the used set,
		// because filtering removes items from that set.
		StudyGroupSessionRepresentation[] filteredStudyOrdering = filter(
				this.studyOrdering,
				usedStudyFilter.getStudyGroupSessionRepresentations(),
				StudyGroupSessionRepresentation[]::new,
				splitAndSortRuntime,
				displaySet -> StudyGroupSessionRepresentation.create(displaySet.getStudyGroup()));

		String[] filteredLegacyStudyOrdering = filter(
				this.legacyStudyOrdering,
				usedStudyFilter.getStudyInstanceUIDs(),
				String[]::new,
				splitAndSortRuntime,
				IDisplaySet::getStudyUID);

		return new SessionStudyOrdering(filteredStudyOrdering, filteredLegacyStudyOrdering);
	}

	/**
	 * Keeps the entries of studyOrdering that are in usedStudies, in their existing order. Used
	 * entries missing from the ordering are then appended in display-set order. Any entry that
	 * never turns up in a display set is dropped. usedStudies is modified in place.
	 */
	private static <T> T[] filter(T[] studyOrdering, Set<T> usedStudies, IntFunction<T[]> arrayGenerator, SessionSplitAndSortRuntime splitAndSortRuntime, Function<IDisplaySet, T> studyExtractor) {
		if (studyOrdering == null) {
			return null;
		}

		List<T> result = new ArrayList<>(usedStudies.size());
		for (T study : studyOrdering) {
			// Removing while checking means a duplicate entry in the ordering is kept only once.
			if (usedStudies.remove(study)) {
				result.add(study);
			}
		}

		if (!usedStudies.isEmpty()) {
			// add the remaining used studies that are not in the ordering, in display set order
			for (ISessionDisplaySet displaySet : splitAndSortRuntime.getDisplaySets()) {
				T study = studyExtractor.apply(displaySet);
				if (usedStudies.remove(study)) {
					result.add(study);
				}
				if (usedStudies.isEmpty()) {
					break;
				}
			}
		}
		return result.toArray(arrayGenerator);
	}

	private static class StudyOrderingComparator implements Comparator<IStudy> {

		private final List<String> studyOrdering;

		StudyOrderingComparator(List<String> studyOrdering) {
			this.studyOrdering = studyOrdering;
		}

		@Override
		public int compare(IStudy study1, IStudy study2) {
			return Integer.compare(
					this.studyOrdering.indexOf(study1.getStudyInstanceUID()),
					this.studyOrdering.indexOf(study2.getStudyInstanceUID()));
		}
	}
}
