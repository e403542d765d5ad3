/*
 * Holds a fixed list of a patient's studies for the study-list interface. Each study is also
 * wrapped as its own group through IStudyInfoGroup.create, the first study supplies both the
 * patient and the active study, and relevant priors and other studies are always empty.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class StudyList implements IStudyList {
	private static final long serialVersionUID = 2L;

	private final List<IStudyInfoGroup> baseStudies;
	private final List<IStudyInfo> allStudies;

	/**
	 * @param baseStudies
	 *            the studies, <code>null</code> is treated as an empty list
	 */
	public StudyList(List<IStudyInfo> baseStudies) {
		// Wraps the caller's list in a read-only view instead of copying it, so later changes to
		// that list show through allStudies but not through baseStudies, which is built once on
		// the next line.
		this.allStudies = toUnmodifiableList(baseStudies);
		this.baseStudies = allStudies.stream().map(IStudyInfoGroup::create).collect(Collectors.toList());
	}

	private static <T> List<T> toUnmodifiableList(List<T> list) {
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}

	@Override
	public IPatientInfo getPatient() {
		// Both this and getActiveStudy return null for an empty list; otherwise the first element
		// decides.
		if (allStudies.isEmpty()) {
			return null;
		}

		return allStudies.get(0).getPatient();
	}

	@Override
	public IStudyInfo getActiveStudy() {
		if (allStudies.isEmpty()) {
			return null;
		}

		// Note: it is assumed that the studies are ordered by date and time.
		return allStudies.get(0);
	}

	@Override
	public List<IStudyInfoGroup> getBaseStudies() {
		return baseStudies;
	}

	@Override
	public List<IStudyInfoGroup> getRelevantPriors() {
		return Collections.emptyList();
	}

	@Override
	public List<IStudyInfo> getOtherStudies() {
		return Collections.emptyList();
	}

	@Override
	public List<IStudyInfo> getAllStudies() {
		return allStudies;
	}
}
