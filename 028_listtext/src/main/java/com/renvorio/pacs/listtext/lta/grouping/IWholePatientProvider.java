package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <p>{@link IWholePatientProvider} is a functional interface providing all studies of a certain patient specified by some arbitrary context.
 * Use {@link #findWholePatientAtSourceArchive(long, TimeUnit)} to obtain all these studies belonging to a certain patient.
 * </p>
 * 
 * @see IWholePatientProvider#findWholePatientAtSourceArchive(long, TimeUnit)
 */
@FunctionalInterface
public interface IWholePatientProvider
{
	/**
	 * Queries the source archive for all studies of a certain patient. To what patient they are belong is specified by some
	 * arbitrary context, that could consist of PatientUID, PatientName,PatientID and IssuerOfPatientID (depending
	 * on the capabilities of the source archive) of the current patient of interest.
	 * Some global time out is used for the whole query. If it expires a {@link TimeoutException} is thrown
	 *
	 * @param timeout The maximum time to wait in case a long operation is waiting for a connection to be prepared, in other cases this value is not used at all
	 * @param unit The time unit of the timeout argument. Must not be <code>null</code>.
	 * @return The list of all studies belonging to the specified patient which are available at the source archive specified by the calling context
	 * @throws InterruptedException if the running thread was interrupted during waiting.
	 * @throws TimeoutException if an established time out run into a timeout,
	 */
	public List<IStudyInfo> findWholePatientAtSourceArchive(long timeout, TimeUnit unit) throws InterruptedException,
																						TimeoutException;
}
