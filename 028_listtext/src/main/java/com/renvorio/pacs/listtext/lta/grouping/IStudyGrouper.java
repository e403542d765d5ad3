package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

/**
 * <p>
 * An {@link IStudyGrouper} organizes tracking {@link IInstancesGroup}s created by an {@link IScpService} according to their StudyInstanceUID.
 * Therefore, an {@link IStudyInfoGroup group of studies} is returned. An {@link IStudyInfoGroup} holds an identifier which is used as a key to
 * uniquely identify the group of studies. 
 * </p><p>
 * For an {@link IStudyInfoGroup} comprised of a single Study, each value returned by that interface must be the same as returned by the
 * {@link IStudyInfo} encapsulated within the {@link IStudyInfoGroup}.
 * </p>
 *
 */
public interface IStudyGrouper
{
	/**
	 * Id of the Eclipse extension point read by StudyGrouperFactoryEclipseImpl; renaming it
	 * disconnects every contributed grouper.
	 */
	static final String EXTENSION_POINT = "com.renvorio.pacs.listtext.integration.StudyGrouper"; //$NON-NLS-1$

	/**
	 * @return <code>true</code> if an implementation is available. Otherwise <code>false</code>.
	 */
	boolean isEnabled();

	/**
	 * Organizes tracking {@link IInstancesGroup}s created by an {@link IScpService} according to their StudyInstanceUID into an {@link IStudyInfoGroup group of studies}.
	 * All {@link IInstancesGroup}s containing instances with the same StudyInstanceUID must be combined to an {@link IStudyInfoGroup group of studies}.
	 *
	 * @param tracked All {@link IStudyInfo studyInfos} which have been tracked by the {@link IScpService}.
	 * @param additionalStudiesProvider an additional provider which is able to acquire all <code>SOPInstances</code> studies of the patient from the source archive.
	 * Can be <code>null</code>.
	 * @return All {@link IStudyInfo studyInfos} organized in {@link IStudyInfoGroup name-less study groups}.
	 */
	List<IStudyInfoGroup> groupStudies(List<IStudyInfo> tracked, IWholePatientProvider additionalStudiesProvider);
}
