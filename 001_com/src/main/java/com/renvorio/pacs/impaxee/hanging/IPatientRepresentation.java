package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntimeProvider;
import com.renvorio.pacs.impaxee.sync.StudyLinkageInfo;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.vecmath.Vector3d;

/**
 * Common representation of a patient managed in an {@link ITemplateHangingContainer}.
 * The template hanging container may contain multiple patients, i.e. hangings/sessions.
 *
 */
public interface IPatientRepresentation extends ISplitAndSortRuntimeProvider {

    /** Return IPatientData in this patient representation */
    IPatientData getPatientData();

    /** Return PatientKey for referencing in container */
    String getPatientKey();

    /**
     * Merges {@code other} with this instance.
     *
     * @returns {@code true} if this instance represents meaningful data and can be displayed.
     */
    boolean merge(IPatientRepresentation other);

    /** Update the load priority for this hanging.
     * The load priority is used for the hanging selection.
     * No state change is triggered if the current priority is equal to the new priority.
     * @param priority the new hanging load priority.
     *
     * @see ILoadPriorityProvider */
    void setLoadPriority(Byte priority);

    /**
     * Valid indices for getHanging(int) run from 0 to countHangings() - 1.
     */
    int countHangings();

    /**
     * Returns the hanging at the given index.
     *
     * @return The hanging at the given index.
     */
    IHanging getHanging(int index);

    /**
     * Looks up a hanging by the value of IHanging.getIdentifier().
     */
    IHanging getHanging(String identifier);

    /** Get the currently active hanging */
    IHanging getActiveHanging();

    /**
     * Update the currently active hanging.
     *
     * @param newActiveHanging the new active hanging
     * @return {@code true} if the hanging returned by {@link #getActiveHanging()} has changed.
     * @see #getActiveHanging()
     */
    boolean setActiveHanging(IHanging newActiveHanging);

    /**
     * Check this before addHanging so the same hanging is not added twice.
     */
    boolean containsHanging(IHanging hanging);

    /** Add a hanging.
     * If the hanging is added as active one ({@code hanging.isActive() == true}), the currently active hanging is deactivated.
     * Make sure that the hanging belongs to the patient managed by this object.
     *
     * @param hanging the hanging to add
     *
     * @see #containsHanging(IHanging)
     */
    void addHanging(IHanging hanging);

    /**
     * Returns the removed hanging.
     */
    IHanging removeHanging(String identifier);

    /**
     * Applies a Hanging Protocol to a given IStudyContainer
     *
     * @param hangingProtocol The Hanging Protocol.
     * @param container Collection of all current studies/groups.
     * @return The applied hanging
     */
    IHanging applyHangingProtocol(HangingProtocol hangingProtocol, IStudyContainer container);

    /** Cleans up this patient representation. */
    void cleanUp();

    /**
     * Returns the initial hanging that was created as soon as the associated
     * study group arrives in the workspace. Returns {@code null} if there
     * have not been any images contained in the associated study group.
     *
     * @return The initial hanging.
     */
    IHanging getDefaultHanging();

    @Override
    default ISplitAndSortRuntime getSplitAndSortRuntime() {
        // By default the split and sort runtime is the decomposition runtime; implementations only
        // need to supply getDecompositionRuntime.
        return getDecompositionRuntime();
    }

    ISplitAndSortRuntime getDecompositionRuntime();

    /**
     * Notifies this patient representation that a study has been removed from the workspace.
     * This will cause the removal of the associated {@link IStudyDataGroup}.
     * Please note that no action will be performed if the associated study data group is still contained in a hanging.
     *
     * @param studyData The study data being removed from the viewer workspace.
     * @return The associated {@link IStudyDataGroup} that will be removed or {@code null} if no associated study data group has been found.
     * If the returned study data group isn't empty this indicates that not all of its associated study data has been removed.
     */
    IStudyDataGroup notifyStudyRemoved(IStudyData studyData);

    /** Add a new, empty study group.
     * The returned object is created in the workspace and is immediately visible to registered viewer components.
     * Returns an existing study group if a group with the given name is already registered in this template hanging container. */
    IStudyDataGroup addStudyGroup(String name);

    /**
     * This form also passes the relevant prior study identifiers to the new group.
     */
    IStudyDataGroup addStudyGroup(String name, Collection<String> relevantPriors);

    Set<IStudyDataGroup> getStudyGroups();

    /**
     * Finds the study group that holds the study with this instance UID.
     */
    IStudyDataGroup findStudyGroupForStudyInstanceUID(String studyInstanceUID);

    /** Find study group by its identifier.
     *
     * @param identifier the group identifier
     * @return the group whos identifier starts with {@code identifier}, or {@code null} if no such group exists
     *
     * @see Optional#ofNullable(Object) */
    IStudyDataGroup findStudyGroupByIdentifier(String identifier);

    /** Each gets a StudyContainer holding the associated StudyDataGroup and UncheckedRelevantStudy */
    List<IStudyContainer> getStudyContainers();

    /** Add a StudyContainer to this representation */
    void addStudyContainer(IStudyContainer container);

    /**
     * Finds the container that holds the study with this instance UID.
     */
    IStudyContainer getStudyContainerForStudyInstanceUID(String studyInstanceUID);

    /**
     * Tells whether some container has a base study group with this identifier.
     */
    boolean hasContainerForBaseStudyGroup(String identifier);

    /** Return a list with all unchecked study containers */
    List<IStudyContainer> getUncheckedStudyContainers();

    /** Remove oldest study container and return it */
    IStudyContainer getFirstUncheckedStudyContainer();

    /** Return oldest study container without removing it */
    IStudyContainer peekFirstUncheckedStudyContainer();

    /** Get indicator if difference studies exists for batch checking */
    boolean hasUncheckedStudyContainers();

    /** Evaluate all conditions for all available study containers */
    void updateStudyContainers();

    /**
     * Updates the number of all objects contained in this patient.
     */
    void updateObjectCount();

    /** Return count of StudyContainer = Study + Priors for this patient */
    int getNumberOfStudieContainers();

    /** Return count of all instances for this patient */
    int getNumberOfInstances();

    /**
     * Sessions belonging to this patient.
     */
    List<IHangingSession> getSessions();

    /**
     * The slab offset is stored with the linkage between the primary and secondary display sets.
     */
    void addLinkageInformation(IDisplaySet primarySet, IDisplaySet secondarySet, Vector3d slabOffset);

    StudyLinkageInfo getLinkage(IDisplaySet displaySet);

    void removeLinkageInformation(IDisplaySet displaySet);

    /** Creates a temporary session for easy storage of this open hanging */
    void createTemporarySession();

    /** Removes a previously created temporary session */
    Session removeTemporarySession();

    /**
     * Hold this lock while changing the patient's hangings or study groups.
     */
    Lock getPatientModificationLock();

    /**
     * Starts evaluating the given protocols against a container; hasRunningHPEvaluation tells
     * whether such an evaluation is still running.
     */
    void startHPEvaluation(List<HangingProtocol> hangingProtocols, IStudyContainer container);

    boolean hasRunningHPEvaluation();

    /**
     * Text form of this patient for log output.
     */
    String toLoggingString();

}
