package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.dordarex.util.expressions.IEvaluableData;

import java.util.Set;

/**
 * Represents a container of study data groups and relevant prior study groups, as found in a template hanging container.
 *
 * @see IMultiplePatientHanging
 */
public interface IStudyContainer extends IEvaluableData {

    /**
     * Back-reference to the owning patient, set through setPatientRepresentation.
     */
    IPatientRepresentation getPatientRepresentation();

    void setPatientRepresentation(IPatientRepresentation representation);

    /** Return base study group contained in this study container */
    IStudyDataGroup getBaseStudy();

    /**
     * Number of relevant priors; prior indices run from 0 to this count - 1.
     */
    int getRelevantPriorCount();

    int getLoadedPriorCount();

    /**
     * Loads the prior at this index and returns its study group.
     */
    IStudyDataGroup loadRelevantPrior(int index);

    boolean isPriorLoaded(int index);

    /**
     * Called with the study instance UIDs of newly arrived studies, so prior load state can be
     * refreshed.
     */
    void updateLoadedPriors(Set<String> addedStudyInstanceUIDs);

    /** @return {@code null} if this study container does not have a base study */
    IStudyInfoGroup getPriorInfo(int index);

    boolean hasStudyGroupWithIdentifier(String identifier);

    boolean hasStudyWithStudyInstanceUID(String studyInstanceUID);

    /**
     * Returns the study's position as a string; getIndexOfStudyByStudyInstanceUID returns it as a
     * number.
     */
    String getIndexStringOfStudyByStudyInstanceUID(String studyInstanceUID);

    int getIndexOfStudyByStudyInstanceUID(String studyInstanceUID);

    int getIndexOfStudyGroupByIdentifier(String identifier);

    /**
     * Returns the {@link StudyType} of the study data with the given study instance UID.
     *
     * @param studyInstanceUID the study instance UID
     * @return {@link StudyType#UNKNOWN} if no study data with the given study instance UID can be found.
     */
    StudyType getStudyTypeByStudyInstanceUID(String studyInstanceUID);

    /**
     * Returns the {@link StudyType} of the study data group with the given identifier.
     *
     * @param identifier The identifier.
     * @return {@link StudyType#UNKNOWN} if no study data group with the identifier can be found.
     */
    StudyType getStudyGroupTypeByIdentifier(String identifier);

    /**
     * Releases this container's resources.
     */
    void cleanUp();

    /** Returns the identifier of this container.
     * The container is typically associated with a base study group, even if the group is already deleted. */
    String getId();

    /** Get the ID preferred for the hanging.
     * @return the preferred hanging identifier or {@code null} if none is preferred
     * @see #getAndResetContextID()
     */
    String getPreferredHangingID();

    /** Get the context ID to restore a hanging for this container.
     * Calling this methods resets the context ID, so that a hanging protocol will be applied to the hanging when it is restored.
     * @return the context ID or {@code null} for no defined one
     */
    String getAndResetContextID();

    /**
     * Moves the group with this identifier to the given position.
     */
    void reorderStudyGroup(String identifier, int position);

    /** Determines whether this study container is checked against the study age in the hanging protocol or not. */
    boolean isStudyAgeCheckEnabled();

    /** Disable the study age check again */
    void disableStudyAgeCheck();

    /**
     * Tells whether this container's studies came from the RIS.
     */
    boolean isLoadedFromRIS();

    /** Find study group by its identifier.
     *
     * @param identifier the group identifier
     * @return the group whos identifier starts with {@code identifier}, or {@code null} if no such group exists
     *
     * @see Optional#ofNullable(Object) */
    IStudyDataGroup findStudyGroupByIdentifier(String identifier);

}
