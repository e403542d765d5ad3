/*
 * Tracks which studies and study groups a session uses: study instance UIDs go into a set, and
 * each group becomes one StudyGroupSessionRepresentation keyed by its identifier. Both are filled
 * either from a collection at construction or one group at a time through addStudyGroup. The
 * getters return copies, which SessionStudyOrdering.filter uses to match its stored ordering.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.StudyGroupSessionRepresentation;
import com.dordarex.base.data.IStudyData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

class SessionStudyFilter {

	private final Set<String> usedStudyInstanceUIDs;
	private final Map<String, StudyGroupSessionRepresentation> studyGroupSessionRepresentations;

	SessionStudyFilter() {
		this.usedStudyInstanceUIDs = new HashSet<>();
		this.studyGroupSessionRepresentations = new HashMap<>();
	}

	SessionStudyFilter(Collection<IStudyDataGroup> studyGroups) {
		this.usedStudyInstanceUIDs = studyGroups.stream()
				.flatMap(group -> group.getStudies().stream())
				.map(IStudy::getStudyInstanceUID)
				.collect(Collectors.toSet());
		// Collectors.toMap throws IllegalStateException if two groups share an identifier, whereas
		// addStudyGroup replaces the earlier entry.
		this.studyGroupSessionRepresentations = studyGroups.stream()
				.map(StudyGroupSessionRepresentation::create)
				.collect(Collectors.toMap(StudyGroupSessionRepresentation::getIdentifier, Function.identity()));
	}

	void addStudyGroup(IStudyDataGroup group) {
		for (IStudyData study : group.getStudies()) {
			this.usedStudyInstanceUIDs.add(study.getStudyInstanceUID());
		}
		this.studyGroupSessionRepresentations.put(group.getIdentifier(), StudyGroupSessionRepresentation.create(group));
	}

	boolean isStudyIncluded(String studyInstanceUID) {
		return this.usedStudyInstanceUIDs.contains(studyInstanceUID);
	}

	boolean isStudyGroupIncluded(IStudyDataGroup group) {
		return this.studyGroupSessionRepresentations.containsKey(group.getIdentifier());
	}

	/**
	 * A copy is returned because SessionStudyOrdering.filter removes entries from the set it
	 * receives while matching.
	 */
	Set<String> getStudyInstanceUIDs() {
		return new HashSet<>(this.usedStudyInstanceUIDs);
	}

	Set<StudyGroupSessionRepresentation> getStudyGroupSessionRepresentations() {
		return new HashSet<>(this.studyGroupSessionRepresentations.values());
	}
}
