package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.instanceinfo.IAvailabilityProvider;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>{@link IStudyInfoGroup} is a group of {@link IStudyInfo IStudyInfos}.
 * Its implementations should be tightly related to some {@link IStudyGrouper}.
 * An {@link IStudyGrouper} organizes tracking {@link IInstancesGroup}s created by an {@link IScpService} according to their StudyInstanceUID.
 * Such a group should optionally have a {@linkplain #getGroupName() group name}. This name can be used for displaying to a user.
 * </p><p>
 * Implementations of {@link IStudyInfoGroup} are intended to be thread safe,
 * as their {@linkplain #getIdentifier() identifier} is a key in a concurrent collection shared among several threads.
 * For the same reason, the {@linkplain #getStudies() directly accessible instances} should be unmodifiable,
 * and implementations should be immutable.
 * </p>
 *
 */
public interface IStudyInfoGroup extends IStudyGroup<IStudyInfo>, IAvailabilityProvider
{

	/**
	 * Implementation similar to the static constructor used for other DataInfo classes.
	 * <p>
	 * Creates an {@link IStudyInfoGroup} from one single {@link IStudyInfo}.
	 *
	 * @param studyInfo
	 * @return An {@link IStudyInfoGroup} containing a single {@link IStudyInfo}.
	 */
	public static @Nonnull IStudyInfoGroup create(IStudyInfo studyInfo) {
		// Always the lightweight singleton type, whose identifier is the study's own UID.
		return new SingletonStudyInfoGroup( studyInfo );
	}

	/**
	 * See {@link #create(IStudyInfo)}.
	 * <p>
	 * Creates an {@link IStudyInfoGroup} from a list of {@link IStudyInfo studies}.
	 * </p>
	 * @param studies A complete group of {@link IStudyInfo} from the same patient.
	 * @see IStudyInfoGroup#getPatient()
	 */
	public static @Nonnull IStudyInfoGroup create(String groupName, List<IStudyInfo> studies) {
		// Routing one study to the singleton type keeps the key equal to the plain UID; an empty
		// list still goes to StudyInfoGroup.
		if (studies.size() == 1) {
			return create( studies.get( 0 ) );
		} else {
			// Throws IllegalArgumentException when the studies span more than one patient.
			return new StudyInfoGroup( groupName, studies );
		}
	}

	/**
	 * @return The {@link IPatientInfo} of this {@link IStudyInfoGroup}. All {@link IStudyInfo}s of this group must belong to the same patient.
	 */
	IPatientInfo getPatient();
}
