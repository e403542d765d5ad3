package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.IWholePatientProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

/**
 * Provides access to all studies and related prior relations of a single patient.
 *
 */
public interface IPatientCentricRelevancyManager extends IWholePatientProvider {

	/**
	 * @return The patient of this provider.
	 */
	IPatientInfo getPatient();

	/**
	 * Find all studies of this patient archived in the patient's source archive.
	 */
	public default List<IStudyInfo> findWholePatientAtSourceArchive(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// Throws NullPointerException if the patient has no source or identifier. Studies whose
		// source is missing an identifier also throw inside the filter.
		String sourceName = getPatient().getSource().getIdentifier().getName();
		// Keeps only studies whose source name equals the patient's. For example, a patient from
		// archive A with studies in A and B gives back only the studies in A.
		return findWholePatientForPriorSearch(timeout, unit).stream()
				.filter(study -> sourceName.equals(study.getSource().getIdentifier().getName()))
				.collect(Collectors.toList());
	}

	/**
	 * Fetches all studies of {@link #getPatient() this patient} needed by the relevant
	 * prior search of the prior search hook. The returned studies include all assigned variants of a study.
	 */
	List<IStudyInfo> findWholePatientForPriorSearch(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

	/**
	 * Determines all relevant priors of the given base study of this
	 * patient. <code>baseStudy</code> Study must be part of this one.
	 *
	 * @param baseStudy Must not be <code>null</code>.
	 */
	List<IStudyInfoGroup> findRelevantPriors(IStudyInfoGroup baseStudy, long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;
}
