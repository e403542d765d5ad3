package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.dordarex.base.data.IImageContainer;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.util.expressions.IEvaluableData;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Represents a list of studies contained in some sort of container.
 *
 * @see IImageContainer
 * @see IEvaluableData
 */
public interface IStudyDataGroup extends IStudyGroup<IStudyData>, IImageContainer, IEvaluableData {

    /**
     * Tells whether this group holds grouped studies.
     */
    boolean isGrouped();

    /**
     * Patient the studies in this group belong to.
     */
    IPatientData getPatient();

    /**
     * Creates a list study information objects corresponding to the contained study objects.
     * Study information objects can be stored into a hanging protocol for later use.
     * <p>
     * <b>Note:</b> The resulting {@link IStudyInfoGroup} of this method is of unknown
     * {@link StudyType "type"}, because there is not enough study information available to determine de exact study type.
     * The obtained study information object can however be re-run against
     * a {@link IStudyFilter} to determine its study type.
     *
     * @return A list of study information objects.
     */
    default IStudyInfoGroup toQueryObjects() {
        // The raw List cast is needed because the mapped stream gives List<IStudyInfo>, which the
        // generic create signature does not accept as it stands.
        return IStudyInfoGroup.create(getGroupName(), (List) getStudies().stream()
            .map(study -> (IStudyInfo) study.getQueryObject())
            .collect(Collectors.toList()));
    }

}
